package com.galvano.platform.billing.pg.google.model;

import android.text.TextUtils;

import com.galvano.platform.billing.JoypleBillingService;
import com.galvano.platform.billing.model.AItemInfo;
import com.galvano.platform.billing.model.APurchase;
import com.galvano.platform.billing.model.ARequestItem;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.utils.ObjectUtils;
import com.galvano.platform.recommend.JoypleRecommendService;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePurchase extends APurchase {
    private final String mPackageName;
    private final long mPurchaseTime;
    private String mKakaoId;
    /**
     * Stays -1 unless the payload carries a login-type part.
     */
    private int mLoginType = -1;

    public GooglePurchase(ARequestItem aRequestItem, String aItemType, String aPurchaseData) throws JSONException {
        mRequestItem = aRequestItem;
        mOriginalJson = aPurchaseData;
        JSONObject oriJson = new JSONObject(mOriginalJson);

        final String developerPayload = oriJson.optString("developerPayload");
        // The payload follows GoogleRequestItem's format, e.g. "P1#U9#gem10#3#K7" gives login type
        // 3 and player id "K7". A non-numeric fourth part makes Integer.parseInt throw
        // NumberFormatException out of the constructor.
        String[] splitData = developerPayload.split("#");
        if (splitData.length > 3) {
            mLoginType = Integer.parseInt(splitData[3]);
            mKakaoId = splitData[4];
        }
        if (mRequestItem == null) {
            String paymentKey = "";
            String userKey = "";
            if (splitData.length > 1) {
                paymentKey = splitData[0];
                userKey = splitData[1];
            }

            if (TextUtils.isEmpty(paymentKey)) {
                paymentKey = oriJson.optString("obfuscatedProfileId");

                if (!TextUtils.isEmpty(paymentKey)) {
                    mbNeedPaymentKeyInfo = true;
                }
            }

            if (TextUtils.isEmpty(userKey)) {
                userKey = oriJson.optString("obfuscatedAccountId");
            }

            String productId = oriJson.optString("productId");
            // The rebuilt item gets the caller's item type and an empty developer payload; its
            // payment key is set afterwards.
            mRequestItem = new GoogleRequestItem(userKey, aItemType, productId, "");
            mRequestItem.setPaymentKey(paymentKey);
        }
        mOrderId = oriJson.optString("orderId");
        if (ObjectUtils.isEmpty(mOrderId)) {
            // An empty orderId is replaced by paymentKey + "." + userKey, e.g. "P1.U9".
            mOrderId = mRequestItem.getPaymentKey() + "." + mRequestItem.getUserKey();
        }

        // "token" is preferred, with "purchaseToken" as the fallback when it is absent.
        mToken = oriJson.optString("token", oriJson.optString("purchaseToken"));
        mPackageName = oriJson.optString("packageName");
        mPurchaseTime = oriJson.optLong("purchaseTime");
        // A missing "acknowledged" field counts as acknowledged.
        mbAcknowledged = oriJson.optBoolean("acknowledged", true);

        // Runs on every construction, so each record built from purchase data reports its
        // quantity; optInt gives 0 when "quantity" is missing.
        JoypleRecommendService.GetInstance().addBuyItemWithPaymentKey(mRequestItem.getPaymentKey(), oriJson.optInt("quantity"));
    }

    @Override
    public void getSaveReceiptParams(IJoypleResultCallback<Map<String, Object>> callback) {
        if(mUserPurchaseData != null) {
            // optDouble returns NaN for a missing price, and NaN > 0 is false, so such data falls
            // through to the item-info path below.
            double productPrice = mUserPurchaseData.optDouble("product_price");

            if (productPrice > 0) {
                Map<String, Object> params = getSaveReceiptDefaultParams();
                params.put("product_price", productPrice);

                try {
                    mUserPurchaseData.put("purchase_time", mPurchaseTime);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // On this path the JSONObject itself is put into the map, while the item-info path
                // puts its string form.
                params.put("user_purchase_data", mUserPurchaseData);

                callback.onResult(JoypleResult.GetSuccessResult(params));
                return;
            }
        }

        getPGItemInfo(new IJoypleResultCallback<AItemInfo>() {
            @Override
            public void onResult(JoypleResult<AItemInfo> result) {
                if (!result.isSuccess()) {
                    // Only the error code and message of the failed lookup are passed on.
                    callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                    return;
                }

                Map<String, Object> params = getSaveReceiptDefaultParams();

                // The price is added only when item info exists, since the lookup can succeed with
                // null content.
                if (mRequestItem.getPGItemInfo() != null) {
                    params.put("product_price", mRequestItem.getPGItemInfo().getPrice());
                }

                // Purchase time is added to the request item's own user purchase data, which is
                // then stored in the map as a JSON string.
                JSONObject jSonuserPurchaseData = mRequestItem.getUserPurchaseData();

                try {
                    jSonuserPurchaseData.put("purchase_time", mPurchaseTime);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                params.put("user_purchase_data", jSonuserPurchaseData.toString());
                callback.onResult(JoypleResult.GetSuccessResult(params));
            }
        });
    }

    /**
     * Returns cached item info if present. Otherwise it queries the inventory and caches the first
     * item. The query's success flag is not checked, so a null or empty list still gives a success
     * result with null content.
     */
    private void getPGItemInfo(IJoypleResultCallback<AItemInfo> callback) {
        if (mRequestItem.getPGItemInfo() != null) {
            callback.onResult(JoypleResult.GetSuccessResult(mRequestItem.getPGItemInfo()));
            return;
        }

        JoypleBillingService.GetInstance().queryInventory(mRequestItem.isSubscription(), mRequestItem.getProductId(), new IJoypleResultCallback<List<AItemInfo>>() {
            @Override
            public void onResult(JoypleResult<List<AItemInfo>> result) {
                List<AItemInfo> resultItem = result.getContent();
                AItemInfo itemInfo = null;

                if (resultItem != null && resultItem.size() > 0) {
                    itemInfo = resultItem.get(0);
                    mRequestItem.setPGItemInfo(itemInfo);
                }
                callback.onResult(JoypleResult.GetSuccessResult(itemInfo));
            }
        });
    }
}
