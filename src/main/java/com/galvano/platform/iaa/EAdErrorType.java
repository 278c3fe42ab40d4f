/*
 * Ad error kinds, each paired with an int code, with a lookup from a code back to its kind.
 */
package com.galvano.platform.iaa;

public enum EAdErrorType {
    // 기본 값
    NULL(0),
    // Admob NO_FILL 요청 실패
    ADMOB_NO_FILL(1),
    // 타임아웃
    TIMEOUT(2);

    private final int mTypeValue;

    private EAdErrorType(int type) {
        mTypeValue = type;
    }

    public int getTypeValue() {
        return mTypeValue;
    }

    /**
     * Any code other than 1 or 2, including 0 and negative values, maps to NULL.
     */
    public static EAdErrorType valueOf(int value) {
        switch (value) {
            case 1:
                return ADMOB_NO_FILL;
            case 2:
                return TIMEOUT;
            default:
                return NULL;
        }
    }
}
