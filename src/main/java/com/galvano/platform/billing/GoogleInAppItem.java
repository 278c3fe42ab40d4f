/*
 * Google Play variant of an in-app item with money type NONE, a creation check that always passes,
 * and no extra JSON. Its main work is the PG developer payload. A non-empty stored payload is
 * returned as it is. Otherwise the payload is built from the payment key, user key and product id
 * joined by '#', with the login type and Kakao player id added when the saved login type is KAKAO.
 */
package com.galvano.platform.billing;

import android.text.TextUtils;

import com.galvano.platform.common.AuthType;
import com.galvano.platform.common.GameInfoManager;
import com.galvano.platform.common.JoypleSharedPreferenceManager;
import com.galvano.platform.common.log.JoypleLogger;

import org.json.JSONException;
import org.json.JSONObject;

class GoogleInAppItem extends JoypleInAppItem
{
    GoogleInAppItem(String name, String productId, String PGDeveloperPayload, String iabDeveloperPayload, int price, String confirmationUrl)
    {
        super(name, productId, PGDeveloperPayload, PGDeveloperPayload, price, confirmationUrl);
    }

    GoogleInAppItem(IabPurchase purchase)
    {
        super(purchase);
    }

    GoogleInAppItem(JSONObject json) {
        super(json);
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
        // An explicitly supplied payload always takes priority over the built one.
        if(!TextUtils.isEmpty(mPgDeveloperPayload)) {
            return mPgDeveloperPayload;
        } else {
            // paymentKey#userKey#productId[#loginType#kakaoPlayerId]
            StringBuilder builder = new StringBuilder(getPaymentKey());
            // Example: payment key P1, user key U1 and product gem.a give "P1#U1#gem.a".
            // IabPurchase.setGoogle later splits on '#' and reads the parts by position, so the
            // field order must stay the same.
            builder.append("#");
            builder.append(getUserKey());
            builder.append("#");
            builder.append(getProductId());

            // The saved login type is read from shared preferences through the main context held
            // by GameInfoManager. An empty value skips the Kakao suffix altogether.
            String strAuthType = JoypleSharedPreferenceManager.getLoginType(GameInfoManager.GetInstance().GetMainContext());
            if (!TextUtils.isEmpty(strAuthType)) {
                // Enum valueOf throws IllegalArgumentException when the stored string does not
                // match a constant name exactly.
                AuthType loginType =  AuthType.valueOf(strAuthType);
                JoypleLogger.d("user_purchase_data authType : " + loginType);
                if(loginType == AuthType.KAKAO) {
                    // For a Kakao login the payload gains two more parts, for example
                    // "P1#U1#gem.a#<loginType>#<playerId>", which makes five parts in all.
                    builder.append("#");
                    builder.append(loginType.getLoginType());
                    builder.append("#");
                    builder.append(GameInfoManager.GetInstance().GetKakaoPlayerId());
                }
            }

            String devPayload = builder.toString();
            return devPayload;
        }
    }

    @Override
    JSONObject toExtraJSON() throws JSONException {
        return null;
    }
}
