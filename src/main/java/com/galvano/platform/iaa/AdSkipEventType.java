package com.galvano.platform.iaa;

/**
 * 광고 시청 없이 넘어간 이유 (IAA 서버 스킵 로그의 "skip_type")
 */
public enum AdSkipEventType {
    // 광고 스킵 아이템 사용
    SKIP_ITEM(1),
    // 광고 제거 상품 보유
    AD_FREE(2);

    private final int mTypeValue;

    AdSkipEventType( int typeValue ) {
        mTypeValue = typeValue;
    }

    public int getTypeValue() {
        return mTypeValue;
    }

    public static AdSkipEventType fromInt( int typeValue ) {
        for (AdSkipEventType type : values()) {
            if (type.mTypeValue == typeValue) {
                return type;
            }
        }
        return null;
    }
}
