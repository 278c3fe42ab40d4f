/*
 * Describes the MyCard market through IMarketInfo: market code 21, purchases reported as not
 * consumable, and billing type WEB.
 */
package com.galvano.platform;

public class MyCardStore implements IMarketInfo {
    private static final int MYCARD_MARKET_CODE = 21;

    @Override
    public GameInfoManager.Market getMarket() {
        return GameInfoManager.Market.MYCARD;
    }

    @Override
    public int getMarketCode() {
        return MYCARD_MARKET_CODE;
    }

    @Override
    public boolean isConsumable() {
        return false;
    }

    @Override
    public BillingType billingType() {
        return BillingType.WEB;
    }

}
