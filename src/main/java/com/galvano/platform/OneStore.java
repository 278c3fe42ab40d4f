/*
 * Describes the ONESTORE market through IMarketInfo: market code 2, purchases reported as
 * consumable, and billing type STORE.
 */
package com.galvano.platform;

public class OneStore implements IMarketInfo {
    private static final int ONESTORE_MARKET_CODE = 2;

    @Override
    public GameInfoManager.Market getMarket() {
        return GameInfoManager.Market.ONESTORE;
    }

    @Override
    public int getMarketCode() {
        return ONESTORE_MARKET_CODE;
    }

    @Override
    public boolean isConsumable() {
        return true;
    }

    @Override
    public BillingType billingType() {
        return BillingType.STORE;
    }

}
