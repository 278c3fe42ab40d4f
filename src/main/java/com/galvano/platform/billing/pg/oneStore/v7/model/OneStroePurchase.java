/*
 * Turns a OneStore PurchaseData into an APurchase. The constructor parses the original JSON for
 * the order, token, package and time fields, and it decodes the developer payload, rebuilding a
 * request item from it when none is given. getSaveReceiptParams then resolves product info, either
 * from the request item or by querying inventory and caching the first result. It assembles the
 * receipt parameters with nested user and store purchase data and reports success through the
 * callback.
 */
package com.galvano.platform.billing.pg.oneStore.v7.model;

import com.gaa.sdk.iap.PurchaseData;
import com.galvano.platform.billing.JoypleBillingService;
import com.galvano.platform.billing.internal.BillingUtils;
import com.galvano.platform.billing.model.AItemInfo;
import com.galvano.platform.billing.model.APurchase;
import com.galvano.platform.billing.model.ARequestItem;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.utils.DeviceUtilsManager;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OneStroePurchase extends APurchase {

    private final String mPurchaseToken;
    private final String mPackageName;
    private final String mMarketCode;
    private final long mPurchaseTime;
    /**
     * Stays -1, with mKakaoId left null, unless the developer payload carries a fourth field.
     */
    private int mLoginType = -1;
    private String mKakaoId;

    public OneStroePurchase(ARequestItem reqItem, String marketCode, PurchaseData purchaseData) throws JSONException {
        this.mPurchaseToken = purchaseData.getPurchaseToken();
        this.mOriginalJson = purchaseData.getOriginalJson();
        this.mRequestItem = reqItem;

        JSONObject parsedJson = new JSONObject(mOriginalJson);
        String purchaseDeveloperPayload = parsedJson.optString("developerPayload");
        String[] payloads = purchaseDeveloperPayload.split("#");  //paymentKey#userKey#productId(#loginType#kakaoId)

        // A payload like PK1#U7#gem_100#2#k9 splits into five parts, giving login type 2 and Kakao
        // id k9. A non-numeric fourth field makes parseInt throw NumberFormatException out of the
        // constructor.
        if (payloads.length > 3) {
            mLoginType = Integer.parseInt(payloads[3]);
            // split() drops a trailing empty kakaoId
            mKakaoId = payloads.length > 4 ? payloads[4] : null;
        }

        // When no request item is passed in, one is rebuilt from the payload and JSON. With fewer
        // than two payload fields, the payment and user keys stay empty.
        if (mRequestItem == null) {
            String paymentKey = "";
            String userKey = "";

            if (payloads.length >= 2) {
                paymentKey = payloads[0];
                userKey = payloads[1];
            }

            String productId = parsedJson.optString("productId");
            // Passing the received payload back in makes getPGDeveloperPayload return it unchanged
            // instead of composing a new one.
            mRequestItem = new OneStoreRequestItem(userKey, productId, purchaseDeveloperPayload);
            mRequestItem.setPaymentKey(paymentKey);
        }

        this.mOrderId = parsedJson.optString("orderId");
        // mToken takes the purchaseId field, while the PurchaseData token is kept separately in
        // mPurchaseToken for the store data block.
        this.mToken = parsedJson.optString("purchaseId");
        this.mPackageName = parsedJson.optString("packageName");
        this.mPurchaseTime = parsedJson.optLong("purchaseTime");
        this.mMarketCode = marketCode;
    }

    @Override
    public void getSaveReceiptParams(final IJoypleResultCallback<Map<String, Object>> callback) {
        getPGItemInfo(new IJoypleResultCallback<AItemInfo>() {
            @Override
            public void onResult(JoypleResult<AItemInfo> itemInfoResult) {
                // Runs whether or not the item lookup succeeded; when it yields no item,
                // product_price and currency are left out.
                Map<String, Object> params = getSaveReceiptDefaultParams();

                try {
                    AItemInfo itemInfo = itemInfoResult.getContent();

                    if (itemInfo != null) {
                        params.put("product_price", itemInfo.getPrice());
                    }

                    JSONObject userPurchaseData = new JSONObject();

                    if (itemInfo != null) {
                        userPurchaseData.put("currency", itemInfo.getCurrency());
                        userPurchaseData.put("product_price", itemInfo.getPrice());
                    }

                    userPurchaseData.put("country", DeviceUtilsManager.GetInstance().getLocale());
                    userPurchaseData.put("purchase_time", mPurchaseTime);
                    userPurchaseData.put("package_name", mPackageName);

                    JSONObject storePurchaseData = new JSONObject();
                    storePurchaseData.put("purchase_token", mPurchaseToken);
                    storePurchaseData.put("store_market_type", mMarketCode);
                    storePurchaseData.put("market_version", BillingUtils.oneStoreApiVersion);

                    params.put("onestore_purchase_data", storePurchaseData);
                    // user_purchase_data is sent as a JSON string, while onestore_purchase_data
                    // stays a JSONObject.
                    params.put("user_purchase_data", userPurchaseData.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onResult(JoypleResult.GetSuccessResult(params));
            }
        });
    }

    private void getPGItemInfo(final IJoypleResultCallback<AItemInfo> callback) {
        AItemInfo pgItemInfo = mRequestItem.getPGItemInfo();

        // Product info already attached to the request item is returned at once, without querying
        // the store.
        if (pgItemInfo != null) {
            callback.onResult(JoypleResult.GetSuccessResult(mRequestItem.getPGItemInfo()));
            return;
        }

        // Otherwise inventory is queried for this one product id. A failed query passes its code
        // and message through, and an empty list reports -500.
        JoypleBillingService.GetInstance().queryInventory(mRequestItem.isSubscription(), mRequestItem.getProductId(), new IJoypleResultCallback<List<AItemInfo>>() {
            @Override
            public void onResult(JoypleResult<List<AItemInfo>> listJoypleResult) {
                if (!listJoypleResult.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(listJoypleResult.getErrorCode(), listJoypleResult.getErrorMessage()));
                    return;
                }

                List<AItemInfo> content = listJoypleResult.getContent();

                if (content.size() == 0) {
                    callback.onResult(JoypleResult.GetFailResult(-500, "Item Info Empty!!"));
                    return;
                }

                // Only the first returned item is used.
                AItemInfo itemInfo = content.get(0);
                // The item is cached on the request item, so a later call takes the early return
                // above.
                mRequestItem.setPGItemInfo(itemInfo);
                callback.onResult(JoypleResult.GetSuccessResult(itemInfo));
            }
        });
    }
}
