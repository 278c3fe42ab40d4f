package com.galvano.platform.account.ui.common;

/**
 * JoypleMainActivity 에 표시되는 화면 종류. MAIN 화면은 메뉴 버튼을, LAYER 화면은 뒤로 가기 버튼을 보인다.
 */
public enum FragmentType {
    JOYPLE_LOGIN(MenuType.MAIN),
    JOYPLE_ACCOUNT_SETTING(MenuType.MAIN),
    JOYPLE_GUEST_ACCOUNT_LINK_UI(MenuType.MAIN),
    JOYPLE_REGISTER(MenuType.LAYER),
    JOYPLE_ENROLL(MenuType.LAYER),
    JOYPLE_DELETE_ACCOUNT(MenuType.LAYER),
    JOYPLE_CHANGE_PASSWORD(MenuType.LAYER),
    JOYPLE_CHANGE_PASSWORD_CONFIRM(MenuType.LAYER),
    JOYPLE_FIND_PASSWORD(MenuType.LAYER),
    JOYPLE_FIND_PASSWROD_FINISHED(MenuType.LAYER);

    public enum MenuType {
        MAIN,
        LAYER
    }

    private final MenuType mMenuType;

    FragmentType(MenuType menuType) {
        mMenuType = menuType;
    }

    public MenuType getMenuType() {
        return mMenuType;
    }
}
