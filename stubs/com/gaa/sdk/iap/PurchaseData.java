// Stand-in for the ONE store IAP SDK's PurchaseData: a purchase as its JSON ("orderId", "packageName",
// "productId", "purchaseTime", "purchaseId", "purchaseToken", "developerPayload", ...).
package com.gaa.sdk.iap;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseData {
    final JSONObject json;

    public PurchaseData(String originalJson) {
        try {
            json = new JSONObject(originalJson);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Not a purchase: " + originalJson, e);
        }
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public String getOriginalJson() {
        return json.toString();
    }

    @Override
    public String toString() {
        return "PurchaseData: " + json;
    }
}
