/*
 * Ad network kinds with integer codes; fromInt maps 40 to ADMOB, 41 to MAX and any other value, 33
 * included, to JOYPLE.
 */
package com.galvano.platform.iaa;

public enum AdNetworkType {
    JOYPLE(33),
    ADMOB(40),
    MAX(41);

    private final int mTypeValue;

    AdNetworkType( int typeValue ) {
        mTypeValue = typeValue;
    }

    public int getTypeValue() {
        return mTypeValue;
    }

    public static AdNetworkType fromInt( int typeValue ) {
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
