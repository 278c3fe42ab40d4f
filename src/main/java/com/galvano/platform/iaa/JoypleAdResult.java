/*
 * Combines ad info with a reward item and flattens them into JSON with nested "ad_info" and
 * "reward" objects. Its string form reads both through their getters.
 */
package com.galvano.platform.iaa;

import org.json.JSONException;
import org.json.JSONObject;

public class JoypleAdResult {
    private JoypleAdInfo mAdInfo;
    private JoypleRewardItem mRewardItem;

    public JoypleAdResult(JoypleAdInfo adInfo, JoypleRewardItem rewardItem) {
        mAdInfo = adInfo;
        mRewardItem = rewardItem;
    }

    public JoypleAdInfo getAdInfo() {
        return mAdInfo;
    }

    public JoypleRewardItem getRewardItem() {
        return mRewardItem;
    }

    /**
     * Both fields must be non-null. A null one throws NullPointerException, which the
     * JSONException catch does not cover.
     */
    public JSONObject getInfoJson() {
        JSONObject json = new JSONObject();
        try {
            JSONObject adInfo = new JSONObject();
            // Both types are written as int codes, so an error type of TIMEOUT becomes 2.
            adInfo.put("ad_type", mAdInfo.getShowAdType().getTypeValue());
            adInfo.put("ad_error_type", mAdInfo.getShowAdErrorType().getTypeValue());


            JSONObject reward = new JSONObject();
            reward.put("item_id", mRewardItem.getItemId());
            reward.put("count", mRewardItem.getCount());

            // The nested objects are attached only after both are built. If any earlier put fails,
            // neither key is present in the returned object.
            json.put("ad_info", adInfo);
            json.put("reward", reward);
        } catch (JSONException e) {

        }
        return json;
    }

    @Override
    public String toString() {
        return "JoypleAdInfo{" +
                "AdType='" + mAdInfo.getShowAdType() + '\'' +
                ", AdErrorType=" + mAdInfo.getShowAdErrorType() +
                '\'' +
                ", Item_id='" + mRewardItem.getItemId() + '\'' +
                ", count='" + mRewardItem.getCount() +
                '}';
    }
}
