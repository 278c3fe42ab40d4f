/*
 * An immutable reward made of an item id and a count, with JSON and string forms.
 */
package com.galvano.platform.iaa;

import org.json.JSONException;
import org.json.JSONObject;

public class JoypleRewardItem {
    private final String mItemId;
    private final int mCount;

    public JoypleRewardItem(String itemId, int count) {
        mItemId = itemId;
        mCount = count;
    }

    public String getItemId() {
        return mItemId;
    }

    public int getCount() {
        return mCount;
    }

    /**
     * These keys match the "reward" object that JoypleAdResult builds.
     */
    public JSONObject getInfoJson() {
        JSONObject json = new JSONObject();
        try {
            // A null item id leaves "item_id" out, because putting null removes the key.
            json.put("item_id", mItemId);
            json.put("count", mCount);
        } catch (JSONException e) {

        }
        return json;
    }

    @Override
    public String toString() {
        return "JoypleRewardItem{" +
                "ItemId='" + mItemId + '\'' +
                ", Count=" + mCount +
                '}';
    }
}
