/*
 * Defines the int error codes that failed results carry, grouped in number ranges: -100 to -151
 * for account and login outcomes, -500 to -546 for client-side and third-party failures, -600 to
 * -614 for permission, crypto and parsing errors, and -699 for an unsupported API. A few codes
 * (-4, -400, -1001) sit outside these blocks. Every value in the class is distinct, and callers
 * compare by number, so a new code must not reuse an existing value.
 */
package com.galvano.platform.common;

// SDK Error Code를 등록한다.
public class JoypleErrorCode {
    /**
     * The account block runs from -100 but skips -142 to -144 and -146 to -149.
     */
    public static final int UNREGISTERD_USER = -100;
    public static final int WRONG_PWD = -101;
    public static final int ADD_GAME_INFO_FAILED = -102;
    public static final int ADD_SESSION_FAILED = -103;
    public static final int WITHDRAW_USER = -104;
    public static final int BLOCKED_LOGIN_FAILED = -105;
    public static final int LOGIN_FAILED = -106;
    public static final int USER_ADD_FAILED = -107;
    public static final int UNREGISTERD_GUEST_USER = -108;
    public static final int FACEBOOK_USER_DENIED = -109;
    public static final int INVALID_FACEBOOK_ACCESS_TOKEN = -110;
    public static final int NOT_EXISTS_LOGIN_TYPE = -111;
    public static final int FACEBOOK_TOKEN_UPDATE_FAILED = -112;
    public static final int DUPLICATED_EMAIL = -113;
    public static final int NOT_MATCHED_PWD = -114;
    public static final int BAD_EMAIL = -115;
    public static final int UNRECOGNIZED_PHONE = -116;
    public static final int SEND_FAILED = -117;
    public static final int NOT_EXISTS_CERTKEY = -118;
    public static final int ERROR_CERTKEY = -119;
    public static final int ERROR_CERTKEY_EXPIRED = -120;
    public static final int ALREADY_EXISTS_GAMEINFO = -121;
    public static final int ALREADY_SERVICED_ON = -122;
    public static final int REQUIRE_EMAIL_CERT = -123;
    public static final int INVALID_PWD_LENGTH = -124;
    public static final int OVER_MAX_TIMES = -125;
    public static final int UNREGISTERD_UDID = -126;
    public static final int QUIT_USER = -127;
    public static final int UNAUTHENTICATED_PHONE = -128;
    public static final int GOOGLE_AUTH_ERROR = -129;
    public static final int GOOGLE_TOKEN_UPDATE_FAILED = -130;
    public static final int TWITTER_AUTH_ERROR = -131;
    public static final int TWITTER_TOKEN_UPDATE_FAILED = -132;
    public static final int NAVER_AUTH_ERROR = -133;
    public static final int NAVER_TOKEN_UPDATE_FAILED = -134;
    public static final int DUPLICATE_TRANSACTION = -135;
    public static final int INVALID_NICKNAME = -136;
    public static final int ALEADY_EXISTS_UID = -137;
    public static final int ALEADY_EXISTS_NICKNAME = -138;
    public static final int ADD_USER_VERIFY_INFO_FAILED = -139;
    public static final int NETWORK_ERROR = -140;
    public static final int NON_CERT_EMAIL = -141;
    public static final int THIRD_PARTY_AUTH_ERROR = -145;
    public static final int DORMAIN_USER = -150;
    public static final int NOT_ALLOW_JOIN = -151;
    /**
     * -4 stands alone, far from the account block it is listed with.
     */
    public static final int API_TOKEN_EXPIRES = -4;

    /**
     * The third-party and Google Play codes continue the -500 range from -528 to -546, after the
     * recommendation codes end at -527.
     */
    public static final int THIRD_PARTY_AUTH_ERROR_GOOGLE = -528;
    public static final int THIRD_PARTY_AUTH_ERROR_APPLE = -529;
    public static final int THIRD_PARTY_AUTH_ERROR_FACEBOOK = -530;
    public static final int THIRD_PARTY_AUTH_ERROR_VTC = -531;
    public static final int THIRD_PARTY_AUTH_ERROR_APPLE_GAME_CENTER = -532;
    public static final int GOOGLE_AUTH_SETTING_ERROR = -533;
    public static final int GOOGLE_PLAY_AUTH_ERROR = -534;
    public static final int GOOGLE_PLAY_AUTO_AUTH_ERROR = -535;
    public static final int GOOGLE_PLAY_SERVER_AUTH_CODE_ERROR = -536;
    public static final int GOOGLE_PLAY_NOT_LOGIN_ERROR = -537;
    public static final int GOOGLE_PLAY_FUNTION_ERROR = -538;

    public static final int GOOGLE_PC_NOT_LOGIN_GUEST = -539;
    public static final int JOYPLE_LOGIN_REQUIRED = -540;
    public static final int REFERRAL_USED_CODE = -541;
    public static final int CLIENT_NOT_FOUND_IDP_APPLE = -542;
    public static final int CLIENT_NOT_FOUND_IDP_VTC = -543;
    public static final int CLIENT_NOT_FOUND_AUTH_TYPE = -544;
    public static final int THIRD_PARTY_NEED_LOGIN = -545;
    public static final int AUTH_NOT_MATCHING_ERROR = -546;

    // UI
    public static final int LOGIN_FAILED_MAINTENANCE_ERROR_CODE = -517;
    /**
     * JoypleCommonService returns this value from its coupon flows when an exception is caught,
     * and uses the same -500 as a literal for empty branch inputs.
     */
    public static final int CLIENT_ON_ERROR = -500;
    public static final int CLIENT_DORMANT_CANCELED = -512;
    public static final int CLIENT_DORMANT_TEMPORARY_PASSWORD = -513;
    /**
     * Matches the HTTP 400 status number, unlike the other client codes.
     */
    public static final int CLIENT_HTTP_BAD_REQUEST = -400;
    /**
     * -1001 lies outside every other block, so range checks on the -500 codes do not catch
     * timeouts.
     */
    public static final int CLIENT_HTTP_TIME_OUT = -1001;
    public static final int CLIENT_AUTO_LOGIN_FAIL = -514;
    public static final int LOGIN_FAILED_REQUEST_USERINFO_AFTER_LOGIN_ERROR_CODE = -519;
    public static final int LOGIN_FAILED_REQUEST_MAINTENANCE_INFO_ERROR_CODE = -518;
    public static final int LOGIN_FAILED_REQUEST_POLICY_INFO = -521;
    public static final int LOGIN_FAILED_REQUEST_APPLE_LOGIN_INFO = -522;


    // 게스트생성 실패
    public static final int CLIENT_GUEST_LOGIN_ERROR = -511;

    // 페이스북 설정 오류
    public static final int FACEBOOK_GAMING_DISABLE = -524;

    // 공통 error
    public static final int CLIENT_PERMISSION_ERROR = -600;
    /**
     * The -600 block covers activity, build-version and permission checks.
     */
    public static final int ACTIVITY_NULL = -601;
    public static final int NOT_BULID_VERSION = -602;
    public static final int PERMISSION_NOT_EXIST = -603;
    public static final int USER_DENIED = -604;
    public static final int NOT_DESC = -605;
    public static final int SNACKBAR_ALREADY_PERMISSION = -606;

    // Crypto || Compression 등 error
    public static final int CRYPTO_INFO_ERROR = -610;
    /**
     * requestJoypleServiceUrl returns this when the "sdk" or "domain" section is missing from the
     * server response.
     */
    public static final int JSON_PARSER_ERROR = -611;
    public static final int JOYPLE_UI_ALREADY_OPEN = -612;
    public static final int CLASS_NOT_FOUND = -613;
    public static final int JOYPLE_MEDIA_ERROR = -614;

    // 중국실명제 등 error
    public static final int CLIENT_USER_CANCELED = -501;
    /**
     * Codes in this group are spread from -501 to -520 and interleaved with other groups, so check
     * the whole -500 range before choosing a new number.
     */
    public static final int CLIENT_REAL_NAME_CHINA_CANCELED = -510;
    public static final int CLIENT_NOT_LOGOUT_GOOGLE_PLAY = -520;
    public static final int CLIENT_NOT_CHINA = -509;
    public static final int CLIENT_NOT_FIND_IDP_FACEBOOK = -515;
    public static final int CLIENT_NOT_FIND_IDP_GOOGLE = -516;

    // 미지원 API
    public static final int CLIENT_NOT_SUPPORT_API = -699;

    //추천시스템 에러
    public static final int RECOMMEND_NOT_SIMILAR_ITEM_ID = -525;
    /**
     * The recommendation codes -525 to -527 sit between FACEBOOK_GAMING_DISABLE (-524) and
     * THIRD_PARTY_AUTH_ERROR_GOOGLE (-528), leaving no free number on either side.
     */
    public static final int RECOMMEND_NOT_CHARACTER_INFO = -526;
    public static final int RECOMMEND_EMPTY_SCOPE = -527;
}
