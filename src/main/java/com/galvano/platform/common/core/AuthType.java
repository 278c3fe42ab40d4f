/*
 * Maps numeric login-type codes to auth providers. Each constant carries its code and a
 * notifyExternal flag. valueOf(int) performs the reverse lookup and accepts some extra codes.
 * getJoypleUIAuthCode lists the codes offered in the account UI.
 */
package com.galvano.platform.common.core;

public enum AuthType {
    NONE(0, false),
    GUEST(1, false),
    EMAIL(3, false),
    FACEBOOK(4, false),
    GOOGLE(5, false),
    TWITTER(6, false),
    NAVER(7, false),
    GOOGLE_PLAY(8, false),
    /**
     * REFRESH_TOKEN and RETRY_API are the only constants whose notifyExternal flag is true.
     */
    REFRESH_TOKEN(9, true),
    JOIN(10, false),
    RETRY_API(11, true),
    CHINA_360(12, false),

    KAKAO(28, false),
    VTC(29, false),
    APPLE(31, false),

    // 저장된 토큰으로 로그인 (클라이언트 전용 코드)
    AUTO_LOGIN(99, false);


    private int loginType;
    private boolean notifyExternal;

    AuthType(int loginType, boolean notifyExternal) {
        this.loginType = loginType;
        this.notifyExternal = notifyExternal;
    }

    public int getLoginType() {
        return loginType;
    }

    public boolean isNotifyExternal() {
        return notifyExternal;
    }

    /**
     * Joyple 계정 UI(계정 설정 화면)에서 연결/추가할 수 있는 IDP 코드 목록
     */
    public static int[] getJoypleUIAuthCode() {
        // Builds a new array on each call, so callers may modify it. The result is [5, 4, 31, 29,
        // 3].
        return new int[]{GOOGLE.loginType, FACEBOOK.loginType, APPLE.loginType, VTC.loginType, EMAIL.loginType};
    }

    /**
     * Overloads the enum's built-in valueOf(String). Codes 22 and 23 also map to FACEBOOK, so
     * valueOf(22).getLoginType() returns 4. Any unlisted code, such as 2, falls back to GUEST
     * rather than NONE.
     */
    public static AuthType valueOf(int type) {
        switch (type) {
            case 0:
                return NONE;
            case 1:
                return GUEST;
            case 3:
                return EMAIL;
            case 4:
            case 22:
            case 23:
                return FACEBOOK;
            case 5:
                return GOOGLE;
            case 6:
                return TWITTER;
            case 7:
                return NAVER;
            case 8:
                return GOOGLE_PLAY;
            case 9:
                return REFRESH_TOKEN;
            case 10:
                return JOIN;
            case 11:
                return RETRY_API;
            case 12:
                return CHINA_360;

            case 28:
                return KAKAO;
            case 29:
                return VTC;
            case 31:
                return APPLE;
            case 99:
                return AUTO_LOGIN;
            default:
                return GUEST;
        }

    }

}
