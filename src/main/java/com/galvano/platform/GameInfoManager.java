/*
 * Stores the running game's identity (game code, publisher, client secret, app version) and the
 * IMarketInfo for its store in one lazily created singleton. An initialize overload sets these
 * together, after which the getters answer market, market code, billing type and consumability by
 * delegating to the chosen IMarketInfo. Market ties the numeric market codes used by the store
 * classes to enum constants.
 */
package com.galvano.platform;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class GameInfoManager {

    public enum Market {
        GOOGLE,
        ONESTORE,
        NAVER,
        MYCARD,
        ALIPAY,
        AMAZON;

        /**
         * Turns a numeric market code into a constant; unknown codes, for example 3, fall back to
         * GOOGLE.
         */
        public static Market valueOf(int marketCode) {
            switch (marketCode) {
                case 1: // GOOGLE_MARKET_CODE
                    return GOOGLE;
                case 2: // ONESTORE_MARKET_CODE
                    return ONESTORE;
                case 21: // MYCARD__MARKET_CODE
                    return MYCARD;
                case 25: // ALIPAY_MARKET_CODE
                    return ALIPAY;
                case 27: // AMAZON_MARKET_CODE
                    return AMAZON;
                case 100: // NAVER_MARKET_CODE
                    return NAVER;
                default:
                    return GOOGLE;
            }
        }
    }

    public enum Publisher {
        GALVANO,
        KAKAO;
    }

    private static final class GameInfoManagerHolder {
        public static final GameInfoManager instance = new GameInfoManager();
    }
    static GameInfoManager getInstance() {
        return GameInfoManagerHolder.instance;
    }

    /**
     * Stays -1 until initialize or setGameCode runs.
     */
    private int gameCode = -1;

    private Publisher publisher;

    /**
     * Null until an initialize overload or setMarket runs; the market getters dereference it, so
     * they must not be called before then.
     */
    private IMarketInfo marketInfo;

    private String clientSecret = "";

    private String gameVer = "";

    /**
     * Leaves clientSecret and gameVer at their previous values, empty by default.
     */
    void initialize(int gameCode, Publisher publisher, Market market) {
        this.gameCode = gameCode;
        this.publisher = publisher;
        this.marketInfo = createMarketInfo(market);
    }

    void initialize(int gameCode, Publisher publisher, Market market, String clientSecret) {
        this.gameCode = gameCode;
        this.publisher = publisher;
        this.marketInfo = createMarketInfo(market);
        this.clientSecret = clientSecret;
    }

    /**
     * Also reads the app's versionName from the package manager; if the package cannot be found,
     * gameVer becomes empty.
     */
    void initialize(int gameCode, Publisher publisher, Market market, String clientSecret, Context activity) {
        this.gameCode = gameCode;
        this.publisher = publisher;
        this.marketInfo = createMarketInfo(market);
        this.clientSecret = clientSecret;

        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            gameVer = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            gameVer = "";
        }
    }

    void setGameCode(int gameCode) {
        this.gameCode = gameCode;
    }

    void setPubliser(Publisher publisher) {
        this.publisher = publisher;
    }

    /**
     * Same mapping as createMarketInfo, creating a new store object on each call.
     */
    void setMarket(Market market) {
        if (market.equals(Market.GOOGLE)) {
            this.marketInfo = new GoogleStore();
        } else if (market.equals(Market.ONESTORE)) {
            this.marketInfo = new OneStore();
        } else if (market.equals(Market.MYCARD)) {
            this.marketInfo = new MyCardStore();
        } else if (market.equals(Market.ALIPAY)) {
            this.marketInfo = new AlipayStore();
        } else if (market.equals(Market.AMAZON)) {
            this.marketInfo = new AmazonStore();
        } else {
            this.marketInfo = new GoogleStore();
        }
    }

    void setClientSecret(String secret) {
        this.clientSecret = secret;
    }

    void setGameVer(String gameVer) {
        this.gameVer = gameVer;
    }

    int getGameCode() {
        return gameCode;
    }

    Publisher getPubliser() {
        return publisher;
    }

    /**
     * Reports the market of the stored IMarketInfo, which can differ from the one passed in, as
     * described at createMarketInfo.
     */
    Market getMarket() {
        return marketInfo.getMarket();
    }

    String getClientSecret() {
        return clientSecret;
    }

    int getMarketCode() {
        return marketInfo.getMarketCode();
    }

    IMarketInfo.BillingType getBillingType() {
        return marketInfo.billingType();
    }

    boolean getMarketConsumable() {
        return marketInfo.isConsumable();
    }

    int getMarketCode(Market market) {
        return marketInfo.getMarketCode();
    }

    String getGameVer() {
        return gameVer;
    }

    /**
     * Picks the IMarketInfo for a market; NAVER and any other market without its own store class
     * get a GoogleStore, so getMarket() then reports GOOGLE, not NAVER. A null market throws
     * NullPointerException from equals.
     */
    IMarketInfo createMarketInfo(Market market) {
        if (market.equals(Market.GOOGLE)) {
            return new GoogleStore();
        } else if (market.equals(Market.MYCARD)) {
            return new MyCardStore();
        } else if (market.equals(Market.ONESTORE)) {
            return new OneStore();
        } else if (market.equals(Market.ALIPAY)){
            return new AlipayStore();
        } else if (market.equals(Market.AMAZON)) {
            return new AmazonStore();
        } else {
            return new GoogleStore();
        }
    }

}
