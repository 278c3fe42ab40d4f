package com.galvano.platform.account.core;

/**
 * Joyple 화면(JoypleMainActivity)의 종류. 값은 Unity 가 넘기는 type 이며, 화면 Intent 의
 * "joyple_main_ui_type" extra 로 전달된다.
 */
public enum JoypleUIType {
    LOGIN_UI(0),
    SWITCH_ACCOUNT_UI(1),
    GUEST_ACCOUNT_LINK_UI(2),
    ACCOUNT_SETTING_UI(3),
    /** 저장된 토큰이 있으면 자동 로그인, 없으면 로그인 화면 */
    AUTO_LOGIN(4);

    private final int mLoginUIType;

    JoypleUIType(int loginUIType) {
        mLoginUIType = loginUIType;
    }

    public int getLoginUIType() {
        return mLoginUIType;
    }

    public static JoypleUIType valueOf(int loginUIType) {
        for (JoypleUIType type : values()) {
            if (type.mLoginUIType == loginUIType) {
                return type;
            }
        }
        return LOGIN_UI;
    }
}
