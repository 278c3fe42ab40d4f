/*
 * Describes a store item that keeps the item type it is given, always passes the create check, has
 * no money type and returns no extra JSON. Its main work is the PG developer payload. That payload
 * is built from the payment key, user key and product id, and KAKAO logins get the login type and
 * player id appended. The login type is read from shared preferences through the main context, so
 * that context must be set before the payload is built.
 */
package com.galvano.platform.billing;

import android.text.TextUtils;

import com.galvano.platform.common.AuthType;
import com.galvano.platform.common.GameInfoManager;
import com.galvano.platform.common.JoypleSharedPreferenceManager;
import com.galvano.platform.common.log.JoypleLogger;

import org.json.JSONException;
import org.json.JSONObject;

class OneStoreInAppItem extends JoypleInAppItem {

	OneStoreInAppItem(String userKey, String itemType, String productId, String name, int price, String gameDeveloperPayload)
	{
		super(userKey, itemType, productId, name, price, gameDeveloperPayload);
	}

	OneStoreInAppItem(IabPurchase purchase)
	{
		super(purchase);
	}
	
	OneStoreInAppItem(JSONObject object)
	{
		super(object);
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
	JSONObject toExtraJSON() throws JSONException {
		return null;
	}
	
	@Override
	public String getPGDeveloperPayload()
	{
		// A non-empty stored payload wins. Otherwise a new one is built on every call, so it
		// reflects the current payment key.
		if (!TextUtils.isEmpty(mPgDeveloperPayload))
		{
			return mPgDeveloperPayload;
		}
		else
		{
			// Fields are joined with "#": payment key "P1", user "U1" and product "gem" give
			// "P1#U1#gem".
			StringBuilder pgDeveloperPayload = new StringBuilder(getPaymentKey());
			pgDeveloperPayload.append("#").append(getUserKey());
			pgDeveloperPayload.append("#").append(getProductId());

			String loginType = JoypleSharedPreferenceManager.getLoginType(GameInfoManager.GetInstance().GetMainContext());
			if (!TextUtils.isEmpty(loginType))
			{
				// The saved login type must be the exact name of an AuthType constant, or valueOf
				// throws IllegalArgumentException.
				AuthType authType = AuthType.valueOf(loginType);
				JoypleLogger.d("user_purchase_data authType : " + authType);
				// Only KAKAO logins append two more "#" fields: the value of getLoginType and the
				// player id from GameInfoManager.
				if (authType == AuthType.KAKAO)
				{
					pgDeveloperPayload.append("#").append(authType.getLoginType())
									  .append("#").append(GameInfoManager.GetInstance().GetKakaoPlayerId());
				}
			}

			return pgDeveloperPayload.toString();
		}
	}
}
