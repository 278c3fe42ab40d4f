/*
 * Holds the data of one purchase request and turns it into JSON for the billing flow. That data is
 * the user, payment key, product, name, price, item type and payload strings. Subclasses supply
 * the store-specific parts through the abstract methods, which toExtraJSONString and
 * getInfoWithJson call. getInfoWithJson writes the same keys that the JSON constructor reads back,
 * so an item can be saved and restored. InAppItemResult carries a response code where 0 means
 * success.
 */
package com.galvano.platform.billing.model;

import android.text.TextUtils;

import com.galvano.platform.billing.eMoneyType;
import com.galvano.platform.common.core.Market;
import com.galvano.platform.common.utils.DeviceUtilsManager;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ARequestItem {

	private String mUserKey;
	/**
	 * Starts as "" rather than null because the field-based constructors never set it.
	 * setPaymentKey or the JSON constructor fill it later.
	 */
	private String mPaymentKey = "";
	private String mProductId;
	private String mName;
	private int mPrice;
	private String mItemType;
	private String mGameDeveloperPayload;
	/**
	 * Left null by the field-based constructors. In this class only the JSON constructor assigns
	 * it.
	 */
	protected String mPgDeveloperPayload;
	/**
	 * Store-side item info, set through setPGItemInfo. getUserPurchaseData adds currency and price
	 * only when it is non-null.
	 */
	protected AItemInfo mPGItemInfo;

	static final String INAPP_DEVELOP_PAYLOAD = "developer_payload";

	static final String INAPP_ITEM_ID = "product_id";
	static final String INAPP_ITEM_NAME = "product_name";
	static final String INAPP_ITEM_PRICE = "product_price";
	static final String INAPP_ITEM_MONEY_TYPE = "money_type";

	protected ARequestItem(String userKey, String itemType, String productId, String name, int price, String gameDeveloperPayload) {
		mUserKey = userKey;
		mProductId = productId;
		mName = name;
		mPrice = price;
		mItemType = itemType;
		mGameDeveloperPayload = gameDeveloperPayload;
	}

	/**
	 * Maps the flag to the type string, e.g. true gives "subs", which isSubscription later
	 * matches.
	 */
	protected ARequestItem(String userKey, boolean isSubscription, String productId, String name, int price, String gameDeveloperPayload) {
		this(userKey, isSubscription ? "subs" : "inapp", productId, name, price, gameDeveloperPayload);
	}

	/**
	 * Missing keys give "" for strings and 0 for the price, through optString and optInt. These
	 * keys are the same ones getInfoWithJson writes.
	 */
	protected ARequestItem(JSONObject object) {
		mUserKey = object.optString("user_key");
		mPaymentKey = object.optString("payment_key");
		mProductId = object.optString(INAPP_ITEM_ID);
		mName = object.optString(INAPP_ITEM_NAME);
		mPrice = object.optInt(INAPP_ITEM_PRICE);
		mItemType = object.optString("item_type");
		mGameDeveloperPayload = object.optString("joyple_developer_payload");
		mPgDeveloperPayload = object.optString("pg_developer_payload");
	}

	public abstract Market getMarket();

	public abstract InAppItemResult getCreateResult();

	public abstract eMoneyType getMoneyType();

	public abstract String getPGDeveloperPayload();

	public abstract JSONObject toExtraJSON() throws JSONException;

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

	public AItemInfo getPGItemInfo() {
		return mPGItemInfo;
	}

	public void setPGItemInfo(AItemInfo itemInfo) {
		mPGItemInfo = itemInfo;
	}

	/**
	 * Starts from the subclass's extra JSON, or an empty object when that is null. It then adds
	 * the game developer payload under developer_payload only when that payload is non-empty. On a
	 * JSONException the result stays "", so callers get "" instead of an exception.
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
	 * Currency and store price come from mPGItemInfo, so both are absent until setPGItemInfo is
	 * called. Country comes from the device locale.
	 */
	public JSONObject getUserPurchaseData() {
		JSONObject userPurchaseData = new JSONObject();

		try {
			if (mPGItemInfo != null) {
				userPurchaseData.put("currency", mPGItemInfo.getCurrency());
				userPurchaseData.put(INAPP_ITEM_PRICE, mPGItemInfo.getPrice());
			}
			userPurchaseData.put("country", DeviceUtilsManager.GetInstance().getLocale());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return userPurchaseData;
	}

	/**
	 * pg_developer_payload comes from the subclass's getPGDeveloperPayload, not from the field, so
	 * a computed payload is what gets stored. Any exception is swallowed and the partly filled
	 * object is returned.
	 */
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

	/**
	 * Any nonzero response code counts as failure, and its message explains why.
	 */
	public static class InAppItemResult {
		/**
		 * The -1 initializer is always overwritten, since the only constructor sets the code.
		 */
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
