package com.galvano.platform.billing.pg.google.model;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.galvano.platform.billing.model.AItemInfo;

import java.util.Currency;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 구글 플레이 상품 정보 (ProductDetails)
 * 구독 상품은 첫 번째 혜택의 첫 번째 가격 단계를 사용한다.
 */
public class GoogleItemInfo extends AItemInfo {

    private final JSONObject mParsedJson = new JSONObject();

    public GoogleItemInfo(ProductDetails productDetails, boolean isSubscription) throws JSONException {
        mParsedJson.put("productId", productDetails.getProductId());
        mParsedJson.put("type", isSubscription ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP);
        mParsedJson.put("title", productDetails.getTitle());
        mParsedJson.put("description", productDetails.getDescription());

        long priceAmountMicros = 0;
        String priceCurrencyCode = "";
        String formattedPrice = "";
        if (isSubscription) {
            if (productDetails.getSubscriptionOfferDetails() != null && !productDetails.getSubscriptionOfferDetails().isEmpty()) {
                ProductDetails.PricingPhase pricingPhase = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0);
                priceAmountMicros = pricingPhase.getPriceAmountMicros();
                priceCurrencyCode = pricingPhase.getPriceCurrencyCode();
                formattedPrice = pricingPhase.getFormattedPrice();
            }
        } else if (productDetails.getOneTimePurchaseOfferDetails() != null) {
            priceAmountMicros = productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
            priceCurrencyCode = productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
            formattedPrice = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
        }
        mParsedJson.put("priceAmountMicros", priceAmountMicros);
        mParsedJson.put("priceCurrencyCode", priceCurrencyCode);
        mParsedJson.put("formattedPrice", formattedPrice);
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
        return mParsedJson.optLong("priceAmountMicros") / 1000000.0;
    }

    @Override
    public String getCurrency() {
        return mParsedJson.optString("priceCurrencyCode");
    }

    @Override
    public String getCurrencySymbol() {
        return Currency.getInstance(getCurrency()).getSymbol();
    }

    @Override
    public double getOriginalPrice() {
        return getPrice();
    }

    @Override
    public String getDisplayPrice() {
        return mParsedJson.optString("formattedPrice");
    }

    @Override
    public String getDescription() {
        return mParsedJson.optString("description");
    }

    @Override
    public String getIconUrl() {
        return "";
    }

    @Override
    public String getItemType() {
        return mParsedJson.optString("type");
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
