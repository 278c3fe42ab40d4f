/*
 * Wraps one OneStore product JSON string as an AItemInfo. The string is parsed once in the
 * constructor, and each getter reads a field with an opt lookup, so a missing key gives an empty
 * string or zero. Price is converted from micros, and the display price joins the currency symbol
 * with a formatted amount. Fields the JSON does not carry return fixed defaults.
 */
package com.galvano.platform.billing.pg.oneStore.v7.model;

import com.galvano.platform.billing.model.AItemInfo;
import com.galvano.platform.common.utils.JoypleUtil;

import java.util.Currency;

import org.json.JSONException;
import org.json.JSONObject;

public class OneStoreItemInfo extends AItemInfo {

    private final JSONObject mParsedJson;

    public OneStoreItemInfo(String json) throws JSONException {
        mParsedJson = new JSONObject(json);
    }

    @Override
    public String getProductId() {
        return mParsedJson.optString("productId");
    }

    @Override
    public String getTitle() {
        return mParsedJson.optString("title");
    }

    @Override
    public double getPrice() {
        // priceAmountMicros is in millionths of the currency unit, so 1500000000 divides to
        // 1500.0; a missing key gives 0.0.
        return mParsedJson.optLong("priceAmountMicros") / 1000000.0;
    }

    @Override
    public String getCurrency() {
        return mParsedJson.optString("priceCurrencyCode");
    }

    @Override
    public String getCurrencySymbol() {
        String currencyCode = Currency.getInstance(getCurrency()).getSymbol();

        // Only a symbol lookup that returns the bare code SGD is replaced with S$; every other
        // currency keeps what Currency reports for the default locale.
        if (currencyCode.equals("SGD")) {
            currencyCode = "S$";
        }

        return currencyCode;
    }

    @Override
    public double getOriginalPrice() {
        return getPrice();
    }

    @Override
    public String getDisplayPrice() {
        return getCurrencySymbol() + JoypleUtil.formatPrice(getPrice(), getCurrency());
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public String getIconUrl() {
        return "";
    }

    @Override
    public String getItemType() {
        return "inapp";
    }

    @Override
    public double getRewardBonusPoints() {
        return 0;
    }

    @Override
    public double getRewardPoints() {
        return 0;
    }
}
