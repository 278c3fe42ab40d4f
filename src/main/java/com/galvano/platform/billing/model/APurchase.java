/*
 * Holds the state every purchase record shares: the request item it belongs to, the raw purchase
 * JSON, and the order id, token and transaction strings that subclass constructors fill in.
 * Subclasses implement getSaveReceiptParams, and the shown ones start from
 * getSaveReceiptDefaultParams, add market-specific fields and hand the map to the callback.
 * Accessors that read through mRequestItem return an empty string while it is null.
 * getSaveReceiptDefaultParams dereferences it directly, so the request item must be set before
 * receipt params are built.
 */
package com.galvano.platform.billing.model;

import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class APurchase {

    protected String mOriginalJson = "";
    protected ARequestItem mRequestItem;
    protected String mOrderId = "";
    protected String mToken = "";
    protected String mTransaction = "";
    protected  boolean mbNeedPaymentKeyInfo = false;
    /**
     * Starts as true and stays true unless a subclass overwrites it, as GooglePurchase does from
     * the purchase's "acknowledged" field.
     */
    protected boolean mbAcknowledged = true;
    protected JSONObject mUserPurchaseData;

    public void setRequestItem(ARequestItem aARequestItem) {
        mRequestItem = aARequestItem;
    }

    public boolean isSubScription() {
        if(mRequestItem != null) {
            return mRequestItem.isSubscription();
        }
        return false;
    }

    public String getOriginalJsonStr() { return mOriginalJson; }
    /**
     * Parses mOriginalJson again on every call, so each caller gets a fresh object; text that is
     * not valid JSON throws JSONException to the caller.
     */
    public JSONObject getOriginalJson() throws JSONException { return new JSONObject(mOriginalJson); }
    public String getProductId() { return (mRequestItem != null) ? mRequestItem.getProductId() : ""; }
    public String getItemType() { return (mRequestItem != null) ? mRequestItem.getItemType() : ""; }
    public String getPaymentKey() { return (mRequestItem != null) ? mRequestItem.getPaymentKey() : ""; }
    public String getOrderId() { return mOrderId;  }
    public String getToken() { return mToken; }
    public void setUserPurchaseData(JSONObject data) {
        // The nested "user_purchase_data" value is read as a string and parsed on its own; if it
        // is missing or not valid JSON, the exception is printed and mUserPurchaseData keeps its
        // previous value.
        if (data != null) {
            String data1 = data.optString("user_purchase_data");
            try {
                mUserPurchaseData = new JSONObject(data1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    public boolean isNeedPaymentKeyInfo() { return mbNeedPaymentKeyInfo; }
    public boolean isAcknowledged() {return mbAcknowledged;}
    public String getUserKey() {
        if (mRequestItem == null) {
           return "";
        }
        return mRequestItem.getUserKey();
    }

    public abstract void getSaveReceiptParams(IJoypleResultCallback<Map<String, Object>> callback);

    /**
     * Fills the fields every market sends when saving a receipt; "is_subscription" goes through
     * isSubScription, and every other request-item field is read directly, so a null mRequestItem
     * fails here.
     */
    protected Map<String, Object> getSaveReceiptDefaultParams() {
        Map<String, Object> map = new HashMap<>();
        map.put("client_secret", JoypleGameInfoManager.GetInstance().getClientSecret());
        map.put("market_code", mRequestItem.getMarket().getMarketCode(true));
        map.put("userkey", mRequestItem.getUserKey());
        map.put("product_id", mRequestItem.getProductId());
        map.put("payment_key", mRequestItem.getPaymentKey());
        map.put("money_type", mRequestItem.getMoneyType().getValue());
        map.put("order_id", mOrderId);
        map.put("receipt", mToken);
        map.put("transaction", mTransaction);
        map.put("is_subscription", isSubScription());
        return map;
    }
}
