/*
 * Reports the AMAZON market, store billing, market code 27 and consumable purchases;
 * GameInfoManager creates it when initialized or set with Market.AMAZON.
 */
package com.galvano.platform;

/**
 * @class   AmazonStore
 * @brief   아마존 인앱 스토어 정보 클래스.
 */
public class AmazonStore implements IMarketInfo {

    private static final int AMAZON_MARKET_CODE = 27;

    @Override
    public GameInfoManager.Market getMarket() {
        return GameInfoManager.Market.AMAZON;
    }

    @Override
    public BillingType billingType() {
        return BillingType.STORE;
    }

    @Override
    public int getMarketCode() {
        return AMAZON_MARKET_CODE;
    }

    @Override
    public boolean isConsumable() {
        return true;
    }
}
