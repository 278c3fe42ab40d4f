/*
 * Keeps the user's purchasing-power block from the recommendation response as the raw JSON plus an
 * update time and a price range.
 */
package com.galvano.platform.recommend.model;

import org.json.JSONObject;

public class JoypleRecommendUserPurchasePower {
    private JSONObject mRawData;

    private String mUpdateTimeKST = "";
    private long mUpperPrice;
    private long mLowerPrice;

    /**
     * A null json replaces only the raw data and keeps the last parsed time and prices; missing
     * keys become "" or 0.
     */
    public void setInfo(final JSONObject json) {
        mRawData = json;

        if(json != null) {
            mUpdateTimeKST = json.optString("update_time_kst");
            mUpperPrice = json.optLong("price_upper");
            mLowerPrice = json.optLong("price_lower");
        }
    }

    public JSONObject getRawData() {
        return mRawData;
    }

    public String getUpdateTimeKST() {
        return mUpdateTimeKST;
    }

    public long getUpperPrice() {
        return mUpperPrice;
    }

    public long getLowerPrice() {
        return mLowerPrice;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("update_time_kst")
                .append(" : ").append(mUpdateTimeKST)
                .append(", price_upper").append(" : ").append(mUpperPrice)
                .append(", price_lower").append(" : ").append(mLowerPrice);
        return builder.toString();
    }
}
