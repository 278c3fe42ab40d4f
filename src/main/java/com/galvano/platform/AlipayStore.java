/*
 * Reports the ALIPAY market, store billing, market code 25 and non-consumable purchases, matching
 * what GameInfoManager.Market.valueOf(25) returns.
 */
package com.galvano.platform;

/**
 * @class   AlipayStore
 * @brief   알리페이 인앱 스토어 정보 클래스.
 */
public class AlipayStore implements IMarketInfo {

    private static final int ALIPAY_MARKET_CODE = 25;

    @Override
    public GameInfoManager.Market getMarket() {
        return GameInfoManager.Market.ALIPAY;
    }

    @Override
    public BillingType billingType() {
        return BillingType.STORE;
    }

    @Override
    public int getMarketCode() {
        return ALIPAY_MARKET_CODE;
    }

    @Override
    public boolean isConsumable() {
        return false;
    }
}
