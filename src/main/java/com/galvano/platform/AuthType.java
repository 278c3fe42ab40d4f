/*
 * Enumerates login methods, each carrying a numeric login type and an external-notify flag;
 * valueOf(int) maps numeric codes back to constants.
 */
package com.galvano.platform;

public enum AuthType {
    NONE(0, false),
    GUEST(1, false),
    JOYPLE(3, false),
    FACEBOOK(4, false),
    GOOGLE(5, false),
    TWITTER(6, false),
    NAVER(7, false),
    GOOGLE_PLAY(8, false),
    REFRESH_TOKEN(9, true),
    JOIN(10, false),
    RETRY_API(11, true),
    CHINA_360(12, false),
    /**
     * KAKAO uses code 28, so the codes are not contiguous.
     */
    KAKAO(28, false);

    private int loginType;
    /**
     * Only REFRESH_TOKEN and RETRY_API set this flag to true.
     */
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
     * Reverse lookup from a numeric code: codes 22 and 23 also map to FACEBOOK, and any unknown
     * code, such as 2, falls back to GUEST rather than throwing.
     */
    public static AuthType valueOf(int authType) {
        switch (authType) {
            case 0:
                return NONE;
            case 1:
                return GUEST;
            case 3:
                return JOYPLE;
            case 22:
            case 23:
            case 4:
                return FACEBOOK;
            case 28:
                return KAKAO;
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
            default:
                return GUEST;
        }
    }
}
