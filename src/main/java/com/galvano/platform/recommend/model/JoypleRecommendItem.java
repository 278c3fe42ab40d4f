/*
 * Represents one recommended package and sends its view, click or buy logs. An item is built from
 * a server package entry, which is stamped in place with the group's tracking id, type code and
 * method type. It can also be built from such stamped JSON, so getmRawData can be saved and later
 * passed back to rebuild the item. getLogJson assembles the per-item log record, and log posts a
 * one-element "logs" array to the chosen LogType's URL. Once a payment key is set, the reported
 * quantity comes from the service's payment-key map.
 */
package com.galvano.platform.recommend.model;

import com.galvano.platform.account.api.Profile;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.internal.net.JoypleHttpCall;
import com.galvano.platform.common.internal.net.JoypleHttpRequest;
import com.galvano.platform.common.internal.net.ServerResponseHandler;
import com.galvano.platform.common.internal.net.http.HttpContentType;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.recommend.ItemType;
import com.galvano.platform.recommend.JoypleRecommendService;
import com.galvano.platform.recommend.LogType;
import com.galvano.platform.user.JoypleGameCharacter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JoypleRecommendItem {
    private static final String TAG = JoypleUtil.GetClassTagName(JoypleRecommendItem.class);

    private final String mTrackingId;
    private final ItemType mItemType;
    private final int mMethodType;
    private final String mItemId;
    private final int mRank;
    private final JSONObject mRawData;

    private String mViewPosition = "";
    private int mQuantity = 1;
    private String mPaymentKey = "";

    /**
     * Writes tracking_id, type (the integer code, not the server name) and method_type into the
     * caller's packageInfo, which is kept as the raw data, so the JSON constructor can read them
     * back.
     */
    public JoypleRecommendItem(final String trackingId, final ItemType itemType, final int methodType, final JSONObject packageInfo) {
        this.mTrackingId = trackingId;
        this.mItemType = itemType;
        this.mMethodType = methodType;

        this.mItemId = packageInfo.optString("kind");
        this.mRank = packageInfo.optInt("rank");
        try {
            packageInfo.put("tracking_id", trackingId);
            packageInfo.put("type", itemType.getValue());
            packageInfo.put("method_type", methodType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.mRawData = packageInfo;
    }
    /**
     * Reads the stamped fields plus the optional view position, quantity and payment key; a
     * missing quantity becomes 0 here rather than 1, though getQuantity ignores it once a payment
     * key is set.
     */
    public JoypleRecommendItem(final JSONObject json) {
        this.mTrackingId = json.optString("tracking_id");
        this.mItemId = json.optString("kind");
        this.mRank = json.optInt("rank");
        this.mMethodType = json.optInt("method_type");
        // A missing or unknown type code becomes ALGORITHM.
        this.mItemType = ItemType.valueOf(json.optInt("type"));
        this.mViewPosition = json.optString("item_view_position");
        this.mQuantity = json.optInt("quantity");
        this.mPaymentKey = json.optString("payment_key");

        this.mRawData = json;
    }


    /**
     * Sends only this item to the log type's URL; the callback receives the server status and
     * error but no body.
     */
    public void log(final LogType logType, IJoypleResultCallback<Void> callback) {
        try {
            final String url = logType.getUrl();
            JSONObject requestParam = new JSONObject();

            JSONArray logs = new JSONArray();
            logs.put(getLogJson());
            requestParam.put("logs", logs);

            final JoypleHttpRequest request = new JoypleHttpRequest.Builder(url)
                    .method(HttpMethod.POST)
                    .contentType(HttpContentType.JSON)
                    .parameters(requestParam)
                    .build();

            JoypleHttpCall.call(request, new ServerResponseHandler(TAG + "log", new IJoypleResultCallback<JSONObject>() {
                @Override
                public void onResult(JoypleResult<JSONObject> result) {
                    callback.onResult(new JoypleResult.Builder()
                            .status(result.getStatus())
                            .error(result.getErrorCode(), result.getErrorMessage()).build());
                }
            }));
        } catch (JSONException e) {
            callback.onResult(JoypleResult.GetFailResult(-611, "json parser error!!"));
        }
    }

    /**
     * Reads the user key and character level at call time, so they reflect the current login and
     * character, not those at fetch time. A JSONException leaves a partly filled object.
     */
    public JSONObject getLogJson() {
        final JSONObject json = new JSONObject();
        try {
            json.put("tracking_id", mTrackingId);
            json.put("item_game_id", mItemId);
            json.put("userkey", Profile.getLoginUserKey());
            json.put("rank", mRank);
            json.put("item_view_position", mViewPosition);
            json.put("payment_key", mPaymentKey);
            // The quantity goes through getQuantity, so a payment key overrides the stored field.
            json.put("quantity", getQuantity());

            JoypleGameCharacter joypleGameCharacter = JoypleGameInfoManager.GetInstance().getCurGameCharacterInfo();
            // user_game_level is left out when no character is selected.
            if(joypleGameCharacter != null) {
                json.put("user_game_level", joypleGameCharacter.getLevel());
            }
        }catch (JSONException e) {
        }

        return json;
    }

    public String getTrackingId() {
        return mTrackingId;
    }

    public ItemType getItemType() {
        return mItemType;
    }

    public int getMethodType() {
        return mMethodType;
    }

    public String getItemId() {
        return mItemId;
    }

    public int getRank() {
        return mRank;
    }

    public void setViewPosition(String mViewPosition) {
        this.mViewPosition = mViewPosition;
    }

    public String getViewPosition() {
        return mViewPosition;
    }

    public void setQuantity(int mQuantity) {
        this.mQuantity = mQuantity;
    }

    /**
     * With no payment key, returns the set quantity (1 by default). With a key, returns the
     * quantity the service recorded for that key, or 1 if none was recorded, e.g. a key stored
     * with quantity 3 yields 3 and an unstored key yields 1.
     */
    public int getQuantity() {
        if(mPaymentKey.isEmpty()) return mQuantity;

        Integer quantity = JoypleRecommendService.GetInstance().getQuantityWithPaymentKey(mPaymentKey);
        if(quantity == null) return 1;
        else return quantity;
    }

    public void setPaymentKey(String mPaymentKey) {
        this.mPaymentKey = mPaymentKey;
    }

    public String getPaymentKey() {
        return mPaymentKey;
    }

    /**
     * Returns the stamped JSON object itself, so changes made through it also change what the JSON
     * constructor would read back.
     */
    public JSONObject getmRawData() {
        return mRawData;
    }

    @Override
    public String toString() {
        return "JoypleRecommendItem{" +
                "mTrackingId='" + mTrackingId + '\'' +
                ", mItemType=" + mItemType +
                ", mMethodType=" + mMethodType +
                ", mItemId='" + mItemId + '\'' +
                ", mRank=" + mRank +
                '}';
    }
}
