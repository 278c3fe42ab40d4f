package com.galvano.platform.iaa;

public enum EAdNetworkType {
    JOYPLE(33),
    ADMOB(40),
    MAX(41);

    private final int mTypeValue;

    EAdNetworkType( int typeValue ) {
        mTypeValue = typeValue;
    }

    public int getTypeValue() {
        return mTypeValue;
    }

    public static EAdNetworkType valueOf( int typeValue ) {
        switch( typeValue ) {
            case 40:
                return ADMOB;
            case 41:
                return MAX;
            default:
                return JOYPLE;
        }
    }
}
