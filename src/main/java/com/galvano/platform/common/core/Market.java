package com.galvano.platform.common.core;

/**
 * 게임이 배포된 마켓.
 * 마켓 코드는 앱이 설치된 스토어를, 결제 코드는 결제가 일어나는 곳을 나타낸다.
 * (GOOGLE 1, ONESTORE 2, MYCARD 21 은 이전 GameInfoManager.Market 의 코드를 따른다.)
 */
public enum Market {
    GOOGLE(1, 1, false),
    ONESTORE(2, 2, true),
    MYCARD(21, 21, true),
    // 구글 플레이에 배포되고 조이플 웹 결제(PG)로 결제한다.
    PG_JOYPLE(1, 30, false),
    FACEBOOK_CLOUD(40, 40, false);

    private final int mMarketCode;
    private final int mBillingCode;
    // 결제 초기화 시 서버의 마켓 정보(/pay/init)가 필요한지
    private final boolean mbRequiredMarketInfo;

    Market(int marketCode, int billingCode, boolean requiredMarketInfo) {
        mMarketCode = marketCode;
        mBillingCode = billingCode;
        mbRequiredMarketInfo = requiredMarketInfo;
    }

    /**
     * @param isBilling true 이면 결제 코드, false 이면 마켓 코드 (요청 파라미터로 보내는 문자열)
     */
    public String getMarketCode(boolean isBilling) {
        return String.valueOf(isBilling ? mBillingCode : mMarketCode);
    }

    public boolean isRequiredMarketInfo() {
        return mbRequiredMarketInfo;
    }

    /**
     * Unity 에서 전달하는 마켓 타입(결제 코드)으로 마켓을 찾는다. 모르는 값은 GOOGLE.
     */
    public static Market ValueOf(int marketType) {
        for (Market market : values()) {
            if (market.mBillingCode == marketType) {
                return market;
            }
        }
        return GOOGLE;
    }
}
