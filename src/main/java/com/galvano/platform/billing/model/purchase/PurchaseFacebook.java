/*
 * Builds a purchase record from a Facebook purchase JSON object, taking order id, token, signed
 * request and purchase time from its fields. When no request item is given, the constructor
 * rebuilds one from the developer payload and attaches item info, so later lookups need no
 * inventory query. getSaveReceiptParams first resolves item info, from the request item's cache or
 * through JoypleBillingService.queryInventory. It then adds the price and a user_purchase_data
 * JSON string to the default receipt map. If the lookup fails, the callback gets a failure instead
 * of params.
 */
package com.galvano.platform.billing.model.purchase;

import com.galvano.platform.billing.JoypleBillingService;
import com.galvano.platform.billing.model.item.info.AItemInfo;
import com.galvano.platform.billing.model.item.info.ItemInfoFacebook;
import com.galvano.platform.billing.model.item.request.ARequestItem;
import com.galvano.platform.billing.model.item.request.RequestItemFacebook;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.utils.DeviceUtilsManager;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseFacebook extends APurchase {
    /**
     * This JSONObject field hides the inherited string mOriginalJson, so the constructor's reads
     * go to this object.
     */
    private JSONObject mOriginalJson;
    private String mPurchaseTime;

    public PurchaseFacebook(ARequestItem mRequestItem, JSONObject object) {
        this.mRequestItem = mRequestItem;
        this.mOriginalJson = object;

        mOrderId = mOriginalJson.optString("paymentID");
        mToken = mOriginalJson.optString("purchaseToken");
        mTransaction = mOriginalJson.optString("signedRequest");
        mPurchaseTime = mOriginalJson.optString("purchaseTime");

        String developPayload = mOriginalJson.optString("developerPayload");
        // The payload is read as paymentKey#userKey#currency#price, e.g. "P1#U9#USD#199" gives
        // payment key "P1", user key "U9", currency "USD" and price 199.
        String[] split = developPayload.split("#");


        if (this.mRequestItem == null) {
            long price = 0;
            String paymentKey = "";
            String userKey = "";
            String currency = "";
            String productId = mOriginalJson.optString("productID");

            if (split.length > 1) {
                paymentKey = split[0];
                userKey = split[1];
                currency = split[2];

                try {
                    // A non-numeric price part is ignored and the price stays 0.
                    price = Long.parseLong(split[3]);
                } catch (NumberFormatException e) {
                }
            }

            // The rebuilt item is non-subscription, with an empty name and zero price. The payment
            // key is set after construction, since the constructor has no slot for it.
            this.mRequestItem = new RequestItemFacebook(userKey, false,productId, "", 0, "");
            this.mRequestItem.setPaymentKey(paymentKey);

            try {
                JSONObject object1 = new JSONObject();
                object1.put("", currency);
                object1.put("", price);
                // Attaching item info here lets getPGItemInfo return it at once. If building the
                // JSON throws, no item info is set, and a later lookup queries the inventory
                // instead.
                this.mRequestItem.setPGItemInfo(new ItemInfoFacebook(object1));
            } catch (JSONException e) {
            }
        }
    }

    @Override
    public void getSaveReceiptParams(IJoypleResultCallback<Map<String, Object>> callback) {
        getPGItemInfo(result -> {
            if (!result.isSuccess()) {
                // A failed lookup is passed to the caller as a failure, and no receipt map is
                // built.
                callback.onResult(JoypleResult.GetFailResult(result));
                return;
            }
            Map<String, Object> params = getSaveReceiptDefaultParams();
            try {
                AItemInfo content = result.getContent();
                if (content != null) {
                    params.put("product_price", content.getPrice());
                }
                // Currency and price are added only when item info exists; country and purchase
                // time are always included. The object goes into the map as a JSON string.
                JSONObject userPurchaseData = new JSONObject();
                if (content != null) {
                    userPurchaseData.put("currency", content.getCurrency());
                    userPurchaseData.put("product_price", content.getPrice());
                }
                userPurchaseData.put("country", DeviceUtilsManager.GetInstance().getLocale());
                userPurchaseData.put("purchase_time", mPurchaseTime);
                params.put("user_purchase_data", userPurchaseData.toString());
            } catch (JSONException e) {
                // On a JSONException the stack trace is printed, and the partly filled map is
                // still reported as a success.
                e.printStackTrace();
            }
            callback.onResult(JoypleResult.GetSuccessResult(params));
        });
    }

    /**
     * Returns the request item's cached info if it has any. Otherwise it queries the inventory for
     * the product and caches the first result. An empty result list yields failure -500.
     */
    private void getPGItemInfo(IJoypleResultCallback<AItemInfo> callback) {
        if (mRequestItem.getPGItemInfo() != null) {
            callback.onResult(JoypleResult.GetSuccessResult(mRequestItem.getPGItemInfo()));
            return;
        }
        JoypleBillingService.GetInstance().queryInventory(mRequestItem.isSubscription(), mRequestItem.getProductId(), result -> {
            if (!result.isSuccess()) {
                callback.onResult(JoypleResult.GetFailResult(result));
                return;
            }

            List<AItemInfo> resultItem = result.getContent();

            if (resultItem.size() == 0) {
                callback.onResult(JoypleResult.GetFailResult(-500, "Item Info Empty!!"));
                return;
            }
            AItemInfo content = resultItem.get(0);
            mRequestItem.setPGItemInfo(content);
            callback.onResult(JoypleResult.GetSuccessResult(content));
        });
    }
}
