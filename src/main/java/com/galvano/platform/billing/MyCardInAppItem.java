/*
 * Describes an item bought through MyCard. It forces the item type to "inapp", fails the create
 * check when the name is empty, sends an empty PG payload, and exports product id, price and name
 * as extra JSON.
 */
package com.galvano.platform.billing;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

class MyCardInAppItem extends JoypleInAppItem {
	
	// MyCard items are always created as "inapp", whatever item type is passed in
	MyCardInAppItem(String userKey, String itemType, String productId, String name, int price, String gameDeveloperPayload) {
		super(userKey, "inapp", productId, name, price, gameDeveloperPayload);
	}

	MyCardInAppItem(IabPurchase purchase)
	{
		super(purchase);
	}
	
	MyCardInAppItem(JSONObject object)
	{
		super(object);
	}

	@Override
	MoneyType getMoneyType() {
		return MoneyType.NONE;
	}

	@Override
	InAppItemResult getCreateResult() {
		// TextUtils.isEmpty treats both null and "" as empty, so either one gives code 4000. Any
		// other name gives the success code 0.
		if (TextUtils.isEmpty(getName())) {
			return new InAppItemResult(4000, "ItemName is null or empty.. MyCard required itemName");
		} else {
			return new InAppItemResult(0, "");
		}
	}

	@Override
	public String getPGDeveloperPayload()
	{
		return "";
	}
	
	@Override
	JSONObject toExtraJSON() throws JSONException {
		// A new object is built from the current getters on each call, with only id, price and
		// name.
		JSONObject itemJSON = new JSONObject();
		itemJSON.put(INAPP_ITEM_ID, getProductId());
		itemJSON.put(INAPP_ITEM_PRICE, getPrice());
		itemJSON.put(INAPP_ITEM_NAME, getName());
		return itemJSON;
	}
}
