package com.galvano.platform.billing.model;

import android.text.TextUtils;

import com.galvano.platform.billing.eMoneyType;
import com.galvano.platform.common.core.Market;
import com.galvano.platform.common.utils.DeviceUtilsManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 결제 요청 상품 정보 (마켓별로 구현한다)
 */
public abstract class ARequestItem {

    private final String mUserKey;
    private String mPaymentKey = "";
    private final String mProductId;
    private final String mName;
    private final int mPrice;
    private final String mItemType;
    private final String mGameDeveloperPayload;

    protected AItemInfo mPGItemInfo;
    protected String mPgDeveloperPayload;

    private static final String INAPP_DEVELOP_PAYLOAD = "developer_payload";

    protected ARequestItem(String userKey, String itemType, String productId, String name, int price, String gameDeveloperPayload) {
        mUserKey = userKey;
        mItemType = itemType;
        mProductId = productId;
        mName = name;
        mPrice = price;
        mGameDeveloperPayload = gameDeveloperPayload;
    }

    protected ARequestItem(String userKey, boolean isSubscription, String productId, String name, int price, String gameDeveloperPayload) {
        this(userKey, isSubscription ? "subs" : "inapp", productId, name, price, gameDeveloperPayload);
    }

    public abstract Market getMarket();

    public abstract eMoneyType getMoneyType();

    public abstract InAppItemResult getCreateResult();

    public abstract String getPGDeveloperPayload();

    public abstract JSONObject toExtraJSON() throws JSONException;

    public String getUserKey() {
        return mUserKey;
    }

    public String getPaymentKey() {
        return mPaymentKey;
    }

    public void setPaymentKey(String paymentKey) {
        mPaymentKey = paymentKey;
    }

    public String getProductId() {
        return mProductId;
    }

    public String getName() {
        return mName;
    }

    public int getPrice() {
        return mPrice;
    }

    public String getItemType() {
        return mItemType;
    }

    public boolean isSubscription() {
        return TextUtils.equals(mItemType, "subs");
    }

    public AItemInfo getPGItemInfo() {
        return mPGItemInfo;
    }

    public void setPGItemInfo(AItemInfo itemInfo) {
        mPGItemInfo = itemInfo;
    }

    /**
     * 결제키 생성시 전달하는 추가 정보 (게임 developerPayload 포함)
     */
    public String toExtraJSONString() {
        String resultBody = "";

        try {
            JSONObject objectJSON = toExtraJSON();

            if (objectJSON == null) {
                objectJSON = new JSONObject();
            }

            if (!TextUtils.isEmpty(mGameDeveloperPayload)) {
                objectJSON.put(INAPP_DEVELOP_PAYLOAD, mGameDeveloperPayload);
            }

            resultBody = objectJSON.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return resultBody;
    }

    /**
     * 구매자 결제 정보 (통화, 가격, 국가)
     */
    public JSONObject getUserPurchaseData() {
        JSONObject userPurchaseData = new JSONObject();

        try {
            if (mPGItemInfo != null) {
                userPurchaseData.put("currency", mPGItemInfo.getCurrency());
                userPurchaseData.put("product_price", mPGItemInfo.getPrice());
            }
            userPurchaseData.put("country", DeviceUtilsManager.GetInstance().getLocale());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return userPurchaseData;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[\n");
        builder.append("UserKey : ").append(mUserKey).append("\n");
        builder.append("PaymentKey : ").append(mPaymentKey).append("\n");
        builder.append("ProductId : ").append(mProductId).append("\n");
        builder.append("Name : ").append(mName).append("\n");
        builder.append("Price : ").append(mPrice).append("\n");
        builder.append("ItemType : ").append(mItemType).append("\n");
        builder.append("GameDeveloperPayload : ").append(mGameDeveloperPayload).append("\n");
        builder.append("]");
        return builder.toString();
    }

    public static class InAppItemResult {
        private final int mResponse;
        private final String mMessage;

        public InAppItemResult(int response, String message) {
            mResponse = response;
            mMessage = message;
        }

        public int getResponse() {
            return mResponse;
        }

        public String getMessage() {
            return mMessage;
        }

        public boolean isSuccess() {
            return mResponse == 0;
        }
    }
}
