package com.galvano.platform.account.core;

/**
 * Operation codes 0x000b to 0x000f (11 to 15), returned by getValue.
 */
public enum EmailOperationType {
    /** 이메일 비밀번호 찾기 */
    EMAIL_FIND_PASSWD(0x000b),
    /** 이메일 중복 체크 */
    EMAIL_DUPLICATE(0x000c),
    /** 이메일 비밀번호 변경 */
    EMAIL_CHANGE_PASSWORD(0x000d),
    /** 이메일 비밀번호 확인 */
    EMAIL_CHECK_PASSWORD(0x000e),
    /** 이메일 회원 가입*/
    EMAIL_REGISTER(0x000f)
    ;
    private int mValue;

    EmailOperationType(int value) {
        this.mValue = value;
    }

    public int getValue() {
        return this.mValue;
    }
}
