/*
 * Holds the full endpoint URLs of the account server as string constants, each built by appending
 * a fixed path to the base URL returned by the JoypleServer singleton. Every field is a static
 * final set during class initialization, so the base URL is read once, when this class is first
 * used, and later changes to it are not seen here. Callers only read these values; nothing in this
 * class sends a request.
 */
package com.galvano.platform.account;

import com.galvano.platform.common.server.JoypleServer;

/**
 *
 * 조이시티 플랫폼 Account 모듈 API 주소 상수
 */
public class JoypleAccountAPI {
	/**
	 * Initializers run in declaration order at class load; if getAccountServerUrl returns null
	 * then, Java string concatenation yields a value such as "null/v2/login".
	 */
	public static final String AUTHENTICATION_URI = JoypleServer.getInstance().getAccountServerUrl() + "/v2/login";
	/**
	 * The reissue constant points at the auto-login path under /v2, beside the login path above.
	 */
	public static final String REISSUED_URI = JoypleServer.getInstance().getAccountServerUrl() + "/v2/auto-login";
	/**
	 * Unlike most entries this path has no /v2 prefix, as with the email certkey, ad-id collect
	 * and realname paths below.
	 */
	public static final String DISCONNECT_URI = JoypleServer.getInstance().getAccountServerUrl() + "/session/logout";
	public static final String JOIN_URI = JoypleServer.getInstance().getAccountServerUrl() + "/v2/users/join";
	public static final String WITHDRAW_URI = JoypleServer.getInstance().getAccountServerUrl() + "/v2/users/deactivate";
	/**
	 * The two dormant-account endpoints share the /v2/dormant-account prefix and split into login
	 * revocation and password finding.
	 */
	public static final String DORMAIN_USER_AUTHENTICATION_URI = JoypleServer.getInstance().getAccountServerUrl() + "/v2/dormant-account/revoke-login";
	public static final String DORMAIN_USER_FIND_PW_URI = JoypleServer.getInstance().getAccountServerUrl() + "/v2/dormant-account/pw/find ";
	/**
	 * Third-party account operations (check, link, verify, change, PGS user keys, Apple login) all
	 * sit under /v2/thirdparty.
	 */
	public static final String ACCOUNT_CHECK_URI = JoypleServer.getInstance().getAccountServerUrl() + "/v2/thirdparty/check";
	public static final String FIND_PW_URI = JoypleServer.getInstance().getAccountServerUrl() + "/v2/users/pw/find";
	public static final String PASSWORD_CHECK_URI = JoypleServer.getInstance().getAccountServerUrl() + "/v2/users/pw/check";
	public static final String AUTH_EMAIL_SEND_URI = JoypleServer.getInstance().getAccountServerUrl() + "/email/certkey/send";
	public static final String PASSWORD_CHANGE_URI = JoypleServer.getInstance().getAccountServerUrl() + "/v2/users/pw/change";
	public static final String THIRD_PARTY_ACCOUNT_LINK_URI = JoypleServer.getInstance().getAccountServerUrl() + "/v2/thirdparty/link";
	public static final String VERIFY_ACCOUNT_SEARCH_URI = JoypleServer.getInstance().getAccountServerUrl() + "/v2/thirdparty/verify";
	public static final String MERGE_ACCOUNT_URI = JoypleServer.getInstance().getAccountServerUrl() + "/v2/thirdparty/change";
	public static final String ADVERTISINGID_COLLECT_URI = JoypleServer.getInstance().getAccountServerUrl() + "/collect/ad-id";

	/**
	 * Realname existence check and add share the unversioned /users/realname prefix.
	 */
	public static final String CHECK_EXIST_CHINESE_REALNAME = JoypleServer.getInstance().getAccountServerUrl() + "/users/realname/exists";
	public static final String ADD_CHINESE_REALNAME = JoypleServer.getInstance().getAccountServerUrl() + "/users/realname/add";

	/**
	 * Guest reset lives under /v2/users, like join, deactivate, profile and password paths.
	 */
	public static final String GUEST_RESET = JoypleServer.getInstance().getAccountServerUrl() + "/v2/users/guest/reset";
	public static final String GET_PGS_USER_KEY_URI = JoypleServer.getInstance().getAccountServerUrl() + "/v2/thirdparty/pgs/userkeys";
	public static final String APPLE_LOGIN_URI = JoypleServer.getInstance().getAccountServerUrl() + "/v2/thirdparty/apple/login";
	public static final String EMAIL_CHANGE_URI = JoypleServer.getInstance().getAccountServerUrl() + "/v2/users/email/change";
	public static final String PROFILE_IMG_CHANGE_URI = JoypleServer.getInstance().getAccountServerUrl() + "/v2/users/profile-image/change";
	public static final String PROFILE_URI = JoypleServer.getInstance().getAccountServerUrl() + "/v2/users/profile";
	/**
	 * The friends base path is also the prefix of the add, status update, search and invited count
	 * paths that follow.
	 */
	public static final String FRIENDS_URI = JoypleServer.getInstance().getAccountServerUrl() + "/v2/friends";
	public static final String ADD_FRIENDS_URI = JoypleServer.getInstance().getAccountServerUrl() + "/v2/friends/add";
	public static final String UPDATE_FRIENDS_STATUS_URI = JoypleServer.getInstance().getAccountServerUrl() + "/v2/friends/status/update";
	public static final String SEARCH_FRIENDS_URI = JoypleServer.getInstance().getAccountServerUrl() + "/v2/friends/search";
	public static final String INVITED_USER_COUNT = JoypleServer.getInstance().getAccountServerUrl() + "/v2/friends/invited/count";
	/**
	 * Game character update and delete differ only in their final path segment.
	 */
	public static final String UPDATE_GAME_CHARACTER_INFO_URI = JoypleServer.getInstance().getAccountServerUrl() + "/v2/users/game-character/update";
	public static final String DELETE_GAME_CHARACTER_INFO_URI = JoypleServer.getInstance().getAccountServerUrl() + "/v2/users/game-character/delete";
}
