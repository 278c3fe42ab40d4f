/*
 * Ad kinds with integer codes 1 to 3; valueOf(int) maps 1 to DEFAULT, 2 to JOYPLE_IN_HOUSE and any
 * other value, out of range included, to MEDIATION.
 */
package com.galvano.platform.iaa;

public enum AdType {
    DEFAULT(1),
    JOYPLE_IN_HOUSE(2),
    MEDIATION(3);

    private final int mTypeValue;

    AdType( int typeValue ) {
        mTypeValue = typeValue;
    }

    public int getTypeValue() {
        return mTypeValue;
    }

    public static AdType valueOf( int typeValue ) {
        switch( typeValue ) {
            case 1:
                return DEFAULT;
            case 2:
                return JOYPLE_IN_HOUSE;
            default:
                return MEDIATION;
        }
    }
}
