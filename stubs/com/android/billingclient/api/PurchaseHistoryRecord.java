// Stand-in for Play Billing's PurchaseHistoryRecord: the latest purchase of a product, as its JSON.
package com.android.billingclient.api;

public final class PurchaseHistoryRecord {
    private final String json;

    PurchaseHistoryRecord(String json) {
        this.json = json;
    }

    public String getOriginalJson() {
        return json;
    }

    @Override
    public String toString() {
        return "PurchaseHistoryRecord. Json: " + json;
    }
}
