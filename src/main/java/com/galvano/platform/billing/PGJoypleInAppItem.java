/*
 * Plain item with no store-specific behaviour: no money type, the create check always succeeds,
 * the PG payload is empty and there is no extra JSON.
 */
package com.galvano.platform.billing;

import org.json.JSONException;
import org.json.JSONObject;

class PGJoypleInAppItem extends JoypleInAppItem {

	PGJoypleInAppItem(IabPurchase purchase)
	{
		super(purchase);
	}
	
	public PGJoypleInAppItem(String userKey, String itemType, String productId, String name, int price, String gameDeveloperPayload) {
		super(userKey, itemType, productId, name, price, gameDeveloperPayload);
	}

	@Override
	MoneyType getMoneyType() {
		return MoneyType.NONE;
	}

	@Override
	InAppItemResult getCreateResult() {
		return new InAppItemResult(0, "");
	}

	@Override
	public String getPGDeveloperPayload() {
		return "";
	}

	@Override
	JSONObject toExtraJSON() throws JSONException {
		// Returning null means this item adds no store-specific fields.
		return null;
	}
}
