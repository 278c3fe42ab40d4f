/*
 * Lets GameInfoManager query a store's market, numeric code, billing type and consumability.
 */
package com.galvano.platform;

public interface IMarketInfo {
    public enum BillingType {
        STORE,
        WEB;
    }

    GameInfoManager.Market getMarket();

    BillingType billingType();

    int getMarketCode();

    boolean isConsumable();
}
