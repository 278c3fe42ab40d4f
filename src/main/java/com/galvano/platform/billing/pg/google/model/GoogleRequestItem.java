/*
 * Request item for Market.GOOGLE, priced in USD. Unlike the other market items shown, it keeps the
 * caller's item type or subscription flag. Creation is allowed only after store item info is
 * attached. Its developer payload is what GooglePurchase later splits by "#" to recover payment
 * key, user key and login info.
 */
package com.galvano.platform.billing.pg.google.model;

import android.text.TextUtils;

import com.galvano.platform.billing.eMoneyType;
import com.galvano.platform.billing.model.ARequestItem;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.core.Market;
import com.galvano.platform.common.log.JoypleLogger;

import org.json.JSONObject;

public class GoogleRequestItem extends ARequestItem {

    public GoogleRequestItem(String aUserKey, String aItemType, String aProductId, String aDeveloperPayload) {
        // Builds an item with an empty name and zero price, passing the given payload as the last
        // base argument; GooglePurchase uses this form with an empty payload when it rebuilds an
        // item.
        super(aUserKey, aItemType, aProductId, "", 0, aDeveloperPayload);
    }

    public GoogleRequestItem(String aUserKey, boolean aIsSubscription, String aProductId, String aName, int aPriceForDecimal, String aDescription) {
        // The subscription flag is passed through unchanged, unlike the other markets' request
        // items, which force false.
        super(aUserKey, aIsSubscription, aProductId, aName, aPriceForDecimal, aDescription);
    }

    @Override
    public Market getMarket() {
        return Market.GOOGLE;
    }

    @Override
    public eMoneyType getMoneyType() {
        return eMoneyType.USD;
    }

    @Override
    public InAppItemResult getCreateResult() {
        // Without mPGItemInfo, creation fails with result code 5.
        if (mPGItemInfo != null) {
            return new InAppItemResult(0, "");
        }
        return new InAppItemResult(5, "in-app product information is empty.");
    }
    @Override
    public  String getPGDeveloperPayload() {
        // A non-empty stored payload wins; otherwise, e.g., "P1", "U9", "gem10" give
        // "P1#U9#gem10". An AuthType.KAKAO login adds two more parts, which GooglePurchase reads
        // as the fourth and fifth pieces.
        if (!TextUtils.isEmpty(mPgDeveloperPayload)) {
            return mPgDeveloperPayload;
        } else {
            // paymentKey#userKey#productId, plus #loginType#kakaoPlayerId for Kakao logins
            StringBuilder stringBuilder = new StringBuilder(getPaymentKey());
            stringBuilder.append("#");
            stringBuilder.append(getUserKey());
            stringBuilder.append("#");
            stringBuilder.append(getProductId());
            String loginType = JoypleSharedPreferenceManager.getLoginType(JoypleGameInfoManager.GetInstance().getMainContext());
            if(!TextUtils.isEmpty(loginType)) {
                // The stored login type must name an AuthType constant, or valueOf throws
                // IllegalArgumentException.
                AuthType authType = AuthType.valueOf(loginType);
                JoypleLogger.d("user_purchase_data authType : " + authType);
                if (authType == AuthType.KAKAO) {
                    stringBuilder.append("#").append(authType.getLoginType()).append("#");
                    stringBuilder.append(JoypleGameInfoManager.GetInstance().getKakaoPlayerId());
                }
            }
            return stringBuilder.toString();
        }
    }

    @Override
    public JSONObject toExtraJSON() {
        // No extra JSON is sent for Google items.
        return null;
    }
}
