// Stand-in for Play Billing's Purchase: a purchase as its JSON ("orderId", "productId", "purchaseToken",
// "purchaseState", "obfuscatedAccountId", "obfuscatedProfileId", "acknowledged", ...).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    final JSONObject json;

    Purchase(JSONObject json) {
        this.json = json;
    }

    public String getOriginalJson() {
        return json.toString();
    }

    public String getOrderId() {
        return json.optString("orderId");
    }

    public int getPurchaseState() {
        return json.optInt("purchaseState") == 4 ? PurchaseState.PENDING : PurchaseState.PURCHASED;
    }

    void setAcknowledged() {
        set("acknowledged", true);
    }

    void set(String name, Object value) {
        try {
            json.put(name, value);
        } catch (JSONException ignored) {
        }
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + json;
    }

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }
}
