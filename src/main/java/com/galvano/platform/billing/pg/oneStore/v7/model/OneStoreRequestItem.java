/*
 * Describes an in-app OneStore purchase request with a fixed market, money type and item type. Its
 * creation result depends on whether product info has been attached. It also supplies the
 * developer payload sent with the purchase, a '#'-joined string that OneStroePurchase later splits
 * to recover the payment key, user key and Kakao login fields.
 */
package com.galvano.platform.billing.pg.oneStore.v7.model;

import android.content.Context;
import android.text.TextUtils;

import com.galvano.platform.billing.eMoneyType;
import com.galvano.platform.billing.model.ARequestItem;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.core.Market;
import com.galvano.platform.common.log.JoypleLogger;

import org.json.JSONObject;

public class OneStoreRequestItem extends ARequestItem {

    public OneStoreRequestItem(String userKey, String productId, String pgDeveloperPayload) {
        super(userKey, "inapp", productId, "", 0, pgDeveloperPayload);
    }

    @Override
    public Market getMarket() {
        return Market.ONESTORE;
    }

    @Override
    public eMoneyType getMoneyType() {
        return eMoneyType.USD;
    }

    @Override
    public InAppItemResult getCreateResult() {
        // Succeeds with code 0 only once mPGItemInfo has been set; otherwise it reports error
        // 1013.
        if(mPGItemInfo != null) {
            return new InAppItemResult(0, "");
        }

        return new InAppItemResult(1013, "in-app product information is empty.");
    }

    @Override
    public String getPGDeveloperPayload() {
        if(!TextUtils.isEmpty(mPgDeveloperPayload)){ // 이전에 생성한 developerPayload 가 있는경우
            return mPgDeveloperPayload;
        }

        // Builds paymentKey#userKey#productId, for example PK1#U7#gem_100, so the payment key must
        // be set before this runs or whatever value it holds is embedded.
        StringBuilder payloadBuilder = new StringBuilder();
        payloadBuilder.append(getPaymentKey()).append("#");
        payloadBuilder.append(getUserKey()).append("#");
        payloadBuilder.append(getProductId());

        Context mainContext = JoypleGameInfoManager.GetInstance().getMainContext();
        String mLoginTypeValue = JoypleSharedPreferenceManager.getLoginType(mainContext);

        if(!TextUtils.isEmpty(mLoginTypeValue)){
            // valueOf throws IllegalArgumentException if the stored login type is not the name of
            // an AuthType constant.
            AuthType authType =AuthType.valueOf(mLoginTypeValue);
            JoypleLogger.d( "user_purchase_data authType : " + authType);

            // Only Kakao logins append the login type and Kakao player id, as the fourth and fifth
            // fields that OneStroePurchase parses.
            if (authType == AuthType.KAKAO) {
                payloadBuilder.append("#").append(authType.getLoginType());
                payloadBuilder.append("#").append(JoypleGameInfoManager.GetInstance().getKakaoPlayerId());
            }
        }

        return payloadBuilder.toString();
    }

    @Override
    public JSONObject toExtraJSON() {
        return null;
    }
}
