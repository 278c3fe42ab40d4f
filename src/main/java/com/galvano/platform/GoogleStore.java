/*
 * Reports the GOOGLE market, store billing, market code 1 and consumable purchases;
 * GameInfoManager also falls back to it for markets without their own store class.
 */
package com.galvano.platform;

/**
 * @class   GoogleStore
 * @brief   구글 인앱 스토어 정보 클래스.
 */
public class GoogleStore implements IMarketInfo {
    private static final int GOOGLE_MARKET_CODE = 1;

    @Override
    public BillingType billingType() {
        return BillingType.STORE;
    }

    @Override
    public GameInfoManager.Market getMarket() {
        return GameInfoManager.Market.GOOGLE;
    }

    @Override
    public int getMarketCode() {
        return GOOGLE_MARKET_CODE;
    }

    @Override
    public boolean isConsumable() {
        return true;
    }
}
