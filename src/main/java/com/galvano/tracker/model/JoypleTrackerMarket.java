/*
 * Maps store and payment markets to numeric market IDs, and back again by number. The IDs are not
 * contiguous, since 3, 7 to 10, 19, 20 and 26 are unused, so the reverse lookup lists every value
 * explicitly.
 */
package com.galvano.tracker.model;

public enum JoypleTrackerMarket {
    GOOGLE(1),
    APPLE(2),
    NSTORE(4),
    ONESTORE(5),
    LG(6),
    CHINA360(11),
    BAIDU(12),
    XIAOMI(13),
    UC(14),
    WANDOUJIA(15),
    CHINA4399(16),
    HUAWEI(17),
    LENOVO(18),
    MYCARD(21),
    FACEBOOK_CANVAS(22),
    FACEBOOK_GAMEROOM(23),
    OCULUS(24),
    ALIPAY(25),
    AMAZON(27),
    ETC(90);

    private int marketID;

    JoypleTrackerMarket(int marketID) {
        this.marketID = marketID;
    }

    public int getMarketID() {
        return this.marketID;
    }

    /**
     * Overloads the built-in valueOf(String). Passing 90 also yields ETC, but only through the
     * default branch.
     */
    public static JoypleTrackerMarket valueOf(final int num) {
        switch (num){
            case 1: return GOOGLE;
            case 2: return APPLE;
            case 4: return NSTORE;
            case 5: return ONESTORE;
            case 6: return LG;
            case 11: return CHINA360;
            case 12: return BAIDU;
            case 13: return XIAOMI;
            case 14: return UC;
            case 15: return WANDOUJIA;
            case 16: return CHINA4399;
            case 17: return HUAWEI;
            case 18: return LENOVO;
            case 21: return MYCARD;
            case 22: return FACEBOOK_CANVAS;
            case 23: return FACEBOOK_GAMEROOM;
            case 24: return OCULUS;
            case 25: return ALIPAY;
            case 27: return AMAZON;
            // Every unlisted number, including gaps such as 3 or 26, resolves to ETC. Since ETC's
            // own ID is 90, valueOf(3).getMarketID() returns 90, not 3.
            default: return ETC;
        }
    }
}
