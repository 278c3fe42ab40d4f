package com.galvano.platform.billing;

import android.text.TextUtils;

import com.galvano.platform.common.GameInfoManager;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JoypleInAppItem {

	private String mUserKey;
	private String mPaymentKey;
	private String mProductId;
	private String mName;
	private int mPrice;
	private String mItemType;
	private String mGameDeveloperPayload;
	protected String mPgDeveloperPayload;

	static final String INAPP_DEVELOP_PAYLOAD = "developer_payload";

	static final String INAPP_ITEM_ID = "product_id";
	static final String INAPP_ITEM_NAME = "product_name";
	static final String INAPP_ITEM_PRICE = "product_price";
	static final String INAPP_ITEM_MONEY_TYPE = "money_type";

	protected JoypleInAppItem(String userKey, String itemType, String productId, String name, int price, String gameDeveloperPayload) {
		mUserKey = userKey;
		mProductId = productId;
		mName = name;
		mPrice = price;
		mItemType = itemType;
		mGameDeveloperPayload = gameDeveloperPayload;
	}

	protected JoypleInAppItem(IabPurchase purchase) {
		mUserKey = purchase.getUserKey();
		mProductId = purchase.getProductId();
		mName = "";

		try {
			mPrice = Integer.parseInt(purchase.getPrice());
		} catch (NumberFormatException e) {
			mPrice = 0;
		}

		mItemType = purchase.getItemType();
		mGameDeveloperPayload = "";
	}

	protected JoypleInAppItem(JSONObject object) {
		mUserKey = object.optString("user_key");
		mPaymentKey = object.optString("payment_key");
		mProductId = object.optString(INAPP_ITEM_ID);
		mName = object.optString(INAPP_ITEM_NAME);
		mPrice = object.optInt(INAPP_ITEM_PRICE);
		mItemType = object.optString("item_type");
		mGameDeveloperPayload = object.optString("joyple_developer_payload");
		mPgDeveloperPayload = object.optString("pg_developer_payload");
	}

	static public JoypleInAppItem createJoypleInAppItem(String userKey, String itemType, String productId, String name, int price, String gameDeveloperPayload) {

		JoypleInAppItem item = null;

		switch (GameInfoManager.GetInstance().GetMarket()) {
			case GOOGLE:
				item = new GoogleInAppItem(userKey, itemType, productId, "", price, gameDeveloperPayload);
				break;
			case ONESTORE:
				item = new OneStoreInAppItem(userKey, itemType, productId, "", price, gameDeveloperPayload);
				break;
			case MYCARD:
				item = new MyCardInAppItem(userKey, itemType, productId, name, price, gameDeveloperPayload);
				break;
			case ALIPAY:
				item = new AlipayInAppItem(userKey, itemType, productId, name, price, gameDeveloperPayload);
				break;
			case AMAZON:
				item = new AmazonInAppItem(userKey, itemType, productId, name, price, gameDeveloperPayload);
				break;
			case PG_JOYPLE:
				item = new PGJoypleInAppItem(userKey, itemType, productId, name, price, gameDeveloperPayload);
				break;
			default:
				item = new GoogleInAppItem(userKey, itemType, productId, name, price, gameDeveloperPayload);
				break;
		}

		return item;
	}

	static public JoypleInAppItem createJoypleInAppItem(IabPurchase purchase)
	{
		JoypleInAppItem item = null;

		switch (GameInfoManager.GetInstance().GetMarket()) {
			case GOOGLE:
				item = new GoogleInAppItem(purchase);
				break;
			case ONESTORE:
				item = new OneStoreInAppItem(purchase);
				break;
			case MYCARD:
				item = new MyCardInAppItem(purchase);
				break;
			case ALIPAY:
				item = new AlipayInAppItem(purchase);
				break;
			case AMAZON:
				item = new AmazonInAppItem(purchase);
				break;

			default:
				item = new GoogleInAppItem(purchase);
				break;
		}

		return item;
	}

	static public JoypleInAppItem createJoypleInAppItemWithJson(JSONObject json) // json 을 JoypleInAppItem 으로 만들 때 사용
	{
		JoypleInAppItem item = null;

		switch (GameInfoManager.GetInstance().GetMarket()) {
			case GOOGLE:
				item = new GoogleInAppItem(json);
				break;
			case ONESTORE:
				item = new OneStoreInAppItem(json);
				break;
			case MYCARD:
				item = new MyCardInAppItem(json);
				break;
			case ALIPAY:
				item = new AlipayInAppItem(json);
				break;
			case AMAZON:
				item = new AmazonInAppItem(json);
				break;
			default:
				item = new GoogleInAppItem(json);
				break;
		}

		return item;
	}

	abstract InAppItemResult getCreateResult();

	abstract MoneyType getMoneyType();

	public abstract String getPGDeveloperPayload();

	abstract JSONObject toExtraJSON() throws JSONException;

	public void setUserKey(String userKey) {
		mUserKey = userKey;
	}

	public void setPaymentKey(String paymentKey) {
		mPaymentKey = paymentKey;
	}

	public String getUserKey() {
		return mUserKey;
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

	public String getGameDeveloperPayload() {
		return mGameDeveloperPayload;
	}

	public String getPaymentKey() {
		return mPaymentKey;
	}

	public boolean isSubscription() {
		return TextUtils.equals(mItemType, "subs");
	}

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

	public JSONObject getInfoWithJson() {
		JSONObject item_info = new JSONObject();

		try {
			item_info.put("user_key", mUserKey);
			item_info.put("payment_key", mPaymentKey);
			item_info.put(INAPP_ITEM_ID, mProductId);
			item_info.put(INAPP_ITEM_NAME, mName);
			item_info.put(INAPP_ITEM_PRICE, mPrice);
			item_info.put("item_type", mItemType);
			item_info.put("joyple_developer_payload", mGameDeveloperPayload);
			item_info.put("pg_developer_payload", getPGDeveloperPayload());
		} catch (Exception e) {
		}

		return item_info;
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

	public enum MoneyType {
		NONE(-1),
		USD(0),
		KRW(1),
		NTD(3),
		CNY(4),
		CNY_P(5);

		int value;

		MoneyType(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}

	public class InAppItemResult {
		private int response = -1;
		private String message;

		public InAppItemResult(int response, String message) {
			this.response = response;
			this.message = message;
		}

		public int getResponse() {
			return response;
		}

		public String getMessage() {
			return message;
		}

		public boolean isSuccess() {
			return (this.response == 0);
		}
	}
}
