/*
 * Gives a read-only view over a subscription JSON object. Each getter reads one field with an opt
 * accessor, so a missing field gives "", 0 or 0L instead of throwing. toString prints the same
 * fields, one per line.
 */
package com.galvano.platform.billing.model;

import org.json.JSONObject;

public class SubscriptionInfo {
    /**
     * The constructor stores this reference without copying it. Changes made to the object
     * returned by getRawData show up in every getter.
     */
    private final JSONObject mRawData;

    public SubscriptionInfo(JSONObject rawJson) {
        mRawData = rawJson;
    }

    public String getProductId() {
        return mRawData.optString("product_id");
    }

    public String getPaymentKey() {
        return mRawData.optString("payment_key");
    }

    public String getOriginalPaymentKey() {
        return mRawData.optString("original_payment_key");
    }

    public int getBillingType() {
        return mRawData.optInt("billing_type");
    }

    public long getPurchaseTime() {
        return mRawData.optLong("purchase_time_ms");
    }

    public long getExpirestime() {
        return mRawData.optLong("expires_time_ms");
    }

    public int getIsTrial() {
        return mRawData.optInt("is_trial");
    }

    public JSONObject getRawData() {
        return mRawData;
    }

    public String toString() {
        return "SubscriptionInfo {\n" +
                "product_id = " + getProductId() + "\n" +
                "payment_key = " + getPaymentKey() + "\n" +
                "original_payment_key = " + getOriginalPaymentKey() + "\n" +
                "billing_type = " + getBillingType() + "\n" +
                "purchase_time_ms = " + getPurchaseTime() + "\n" +
                "expires_time_ms = " + getExpirestime() + "\n" +
                "is_trial = " + getIsTrial() + "\n";
    }
}
