/*
 * Holds one store purchase in a single common shape for the billing code. A setter chosen per
 * store (or the six-argument constructor) fills it, and that setter maps the store's own fields
 * onto order id, product id, token, receipt, payment key and user key. Several setters split a
 * '#'-joined developer payload by position into payment key, user key, login type and Kakao id.
 * Fields start at empty-string or -1 defaults, so getters return those defaults for anything a
 * setter leaves unset. isSubscription compares the item type with "subs".
 */
package com.galvano.platform.billing;

import com.galvano.platform.billing.pg.alipay.PayResult;
import com.galvano.platform.common.GameInfoManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an in-app billing purchase.
 */
public class IabPurchase
{
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String ITEM_TYPE_SUBS = "subs";

    private String mOrderId = "";
    private String mPackageName = "";
    private String mProductId = "";
    /**
     * -1 marks a purchase time no setter has filled in; the Google setters use optLong, which
     * gives 0 when the key is missing.
     */
    private long mPurchaseTime = -1L;
    private int mPurchaseState = -1;
    private String mDeveloperPayload = "";

    private String mToken = "";

    private String mOriginalJson = "";

    private String mSignature = "";

    /* Joyple Data */
    private String mReceipt = "";
    private String mPaymentKey = "";
    private String mUserKey = "";
    /**
     * Remains -1 unless a parsed developer payload has more than three '#' parts.
     */
    private int mLoginType = -1;
    private String mKakaoId = "";

    private int mMoneyType = 0;
    private String mPrice = "";

    /**
     * Null after the no-argument constructor; isSubscription checks for null before comparing.
     */
    private String mItemType;

    private boolean mIsAutoRenewing = false;
    /**
     * Defaults to true, and only setGoogle reads it from JSON (also defaulting to true), so every
     * other setter leaves it true.
     */
    private boolean mIsAcknowledged = true;


    public IabPurchase()
    {
    }

    /**
     * Any type containing "consumable" becomes "inapp" and anything else becomes "subs", so type
     * must not be null. The signature is stored as the receipt, and the account key serves as both
     * developer payload and payment key.
     */
    public IabPurchase(String type, String custumId, String orderId, String token, String signature, String newMainAccountKey)
    {
        mItemType = ITEM_TYPE_INAPP;
        if(!type.contains("consumable")) {
            mItemType = ITEM_TYPE_SUBS;
        }

        mProductId = custumId;
        mOrderId = orderId;
        mToken = token;
        mReceipt = signature;
        mDeveloperPayload = newMainAccountKey;
        mPaymentKey = newMainAccountKey;
    }

    public void setGoogle(String iabType, String originJson, String signature) throws JSONException
    {
        // User key and receipt are reset first, so values from an earlier fill do not survive when
        // the new payload carries no user key.
        mUserKey = "";

        mItemType = iabType;
        mOriginalJson = originJson;
        mReceipt = "";

        JSONObject json = new JSONObject(mOriginalJson);
        mOrderId = json.optString("orderId");
        mPackageName = json.optString("packageName");
        mProductId = json.optString("productId");
        mPurchaseTime = json.optLong("purchaseTime");
        mPurchaseState = json.optInt("purchaseState");
        mIsAcknowledged = json.optBoolean("acknowledged", true);
        mDeveloperPayload = json.optString("developerPayload");
        // Split by part count: "P1#U1#gem.a" has 3 parts and sets payment and user key;
        // "P1#U1#gem.a#2#99" sets login type 2 and Kakao id 99 as well; "P1#U1" has 2 parts, so
        // only P1 is used. An empty payload gives a single empty part, and the payment key becomes
        // "".
        String[] developerInfo = mDeveloperPayload.split("#");
        if(developerInfo.length > 3) {
            mPaymentKey = developerInfo[0];
            mUserKey = developerInfo[1];
            mLoginType = Integer.parseInt(developerInfo[3]);
            mKakaoId = developerInfo[4];
        }
        else if(developerInfo.length == 3){
            mPaymentKey = developerInfo[0];
            mUserKey = developerInfo[1];
        }
        else{
            mPaymentKey = developerInfo[0];
        }

        // The token comes from "token" and falls back to "purchaseToken" when that key is missing.
        mToken = json.optString("token", json.optString("purchaseToken"));
        mSignature = signature;
        mIsAutoRenewing = json.optBoolean("autoRenewing");
    }

    /**
     * Works like setGoogle, except that the payload is passed in rather than read from JSON, the
     * item type is always "inapp", and the acknowledged flag is left unchanged.
     */
    public void setGooglePending(String originJson, String signature, String developerPayload) throws JSONException
    {
        mUserKey = "";
        mItemType = ITEM_TYPE_INAPP;

        mOriginalJson = originJson;
        mReceipt = "";

        JSONObject json = new JSONObject(mOriginalJson);
        mOrderId = json.optString("orderId");
        mPackageName = json.optString("packageName");
        mProductId = json.optString("productId");
        mPurchaseTime = json.optLong("purchaseTime");
        mPurchaseState = json.optInt("purchaseState");

        mDeveloperPayload = developerPayload;
        String[] developerInfo = mDeveloperPayload.split("#");
        if(developerInfo.length > 3) {
            mPaymentKey = developerInfo[0];
            mUserKey = developerInfo[1];
            mLoginType = Integer.parseInt(developerInfo[3]);
            mKakaoId = developerInfo[4];
        }
        else if(developerInfo.length == 3){
            mPaymentKey = developerInfo[0];
            mUserKey = developerInfo[1];
        }
        else{
            mPaymentKey = developerInfo[0];
        }

        mToken = json.optString("token", json.optString("purchaseToken"));
        mSignature = signature;
        mIsAutoRenewing = json.optBoolean("autoRenewing");
    }

    /**
     * Product id is trimmed and the token comes from "purchaseId". The payload must have at least
     * two '#' parts, because index 1 is read without a check. User key and receipt are not reset
     * here.
     */
    public void setOnStoreV5(String originJson) throws JSONException
    {
        mItemType = ITEM_TYPE_INAPP;
        mOriginalJson = originJson;

        JSONObject json = new JSONObject(mOriginalJson);
        mPackageName = json.optString("packageName");
        mProductId = json.optString("productId").trim();
        mOrderId = json.optString("orderId");
        mToken = json.optString("purchaseId");
        mPurchaseTime = json.optLong("purchaseTime");
        mDeveloperPayload = json.optString("developerPayload");
        String[] tempArr = mDeveloperPayload.split("#");
        mPaymentKey = tempArr[0];
        mUserKey = tempArr[1];
        if(tempArr.length > 3) {
            mLoginType = Integer.parseInt(tempArr[3]);
            mKakaoId = tempArr[4];
        }
    }

    public void setAmazon(String productType, String originJson, String itemId, String productId, String token, String userId, JoypleInAppItem item)
    {
        mOriginalJson = originJson;

        // A null product type or "CONSUMABLE" gives "inapp"; any other non-null type gives "subs".
        mItemType = ITEM_TYPE_INAPP;
        if (productType != null && !productType.equals("CONSUMABLE"))
            mItemType = ITEM_TYPE_SUBS;

        mOrderId = itemId;
        mProductId = productId;
        mToken = token;
        // The Amazon user id is stored in the receipt field, while the payment and user keys are
        // taken from the requesting item rather than from the store data.
        mReceipt = userId;
        mPaymentKey = item.getPaymentKey();
        mUserKey = item.getUserKey();
    }

    public void setMyCard(JSONObject json, JoypleInAppItem item, String strSignature)
    {
        // An empty item type makes isSubscription return false for every MyCard purchase.
        mItemType = "";
        mProductId = item.getProductId();
        mUserKey = item.getUserKey();
        mOriginalJson = json.toString();
        mOrderId = json.optString("myCardTradeNO");
        mDeveloperPayload = json.optString("facTradeSeq");
        mPaymentKey = json.optString("facTradeSeq");
        mToken = strSignature;
        // The receipt is the payment type followed by a trailing '#', for example "INGAME#".
        mReceipt = json.optString("paymentType") + "#";
    }

    public void setAlipay(PayResult payResult) throws JSONException
    {
        mItemType = ITEM_TYPE_INAPP;
        mOriginalJson = payResult.getResult();

        JoypleInAppItem joypleInAppItem = payResult.getRequestItem();
        JSONObject json = new JSONObject(mOriginalJson);
        // The trade data lives in the nested "alipay_trade_app_pay_response" object, and the
        // "sign" field sits beside it at the top level.
        JSONObject joypleJson = json.optJSONObject("alipay_trade_app_pay_response");

        mOrderId = joypleJson.optString("trade_no");
        mPaymentKey = joypleJson.optString("out_trade_no");
        mDeveloperPayload = mPaymentKey;
        mPrice = joypleJson.optString("total_amount");

        mProductId = joypleInAppItem.getProductId();
        mMoneyType = joypleInAppItem.getMoneyType().getValue();
        String gameCode = GameInfoManager.GetInstance().GetGameCode();
        // The token joins user key, game code and Alipay trade number with '#', for example
        // "U1#G7#T100".
        mToken = joypleInAppItem.getUserKey() + "#" + gameCode + "#" + mOrderId;
        // The receipt keeps the nested response's JSON text and the signature together, separated
        // by '#'.
        mReceipt = joypleJson.toString() + "#" + json.optString("sign");
        mUserKey = joypleInAppItem.getUserKey();
    }

    /**
     * These setters overwrite the value a store setter filled in, so they should be called after
     * it.
     */
    public void setPaymentKey(String key)
    {
        mPaymentKey = key;
    }

    public void setCustomOrderId(String customOrderId)
    {
        mOrderId = customOrderId;
    }

    public void setUserKey(String userKey)
    {
        mUserKey = userKey;
    }

    public String getUserKey()
    {
        return mUserKey;
    }

    public String getItemType()
    {
        return mItemType;
    }

    public String getOrderId()
    {
        return mOrderId;
    }

    public String getPackageName()
    {
        return mPackageName;
    }

    public String getProductId()
    {
        return mProductId;
    }

    public long getPurchaseTime()
    {
        return mPurchaseTime;
    }

    public int getPurchaseState()
    {
        return mPurchaseState;
    }

    public boolean isAcknowledged() { return mIsAcknowledged; }

    public String getDeveloperPayload()
    {
        return mDeveloperPayload;
    }

    public String getToken()
    {
        return mToken;
    }

    public String getOriginalJson()
    {
        return mOriginalJson;
    }

    public String getSignature()
    {
        return mSignature;
    }

    public String getReceipt()
    {
        return mReceipt;
    }

    public String getPaymentKey()
    {
        return mPaymentKey;
    }

    public boolean isAutoRenewing()
    {
        return mIsAutoRenewing;
    }

    public boolean isSubscription()
    {
        return mItemType != null && mItemType.equals(ITEM_TYPE_SUBS);
    }

    public int getMoneyType()
    {
        return mMoneyType;
    }

    public String getPrice()
    {
        return mPrice;
    }

    public int getLoginType()
    {
        return mLoginType;
    }

    public String getKakaoId()
    {
        return mKakaoId;
    }

    @Override
    public String toString()
    {
        // Only the item type and raw store JSON are printed; the keys and token are left out.
        return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
    }
}
