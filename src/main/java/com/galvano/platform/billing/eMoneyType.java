/*
 * Currency constants, each carrying a fixed integer code returned by getValue.
 */
package com.galvano.platform.billing;

public enum eMoneyType
{
    NONE(-1),
    USD(0),
    KRW(1),
    NTD(3),
    CNY(4),
    CNY_P(5);

    final int mValue;

    eMoneyType(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
