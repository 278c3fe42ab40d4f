// Stand-in for the ONE store IAP SDK's ProductDetail: a product of the app's catalog as its JSON
// ({"productId","type","title","price","priceCurrencyCode","priceAmountMicros"}).
package com.gaa.sdk.iap;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetail {
    final JSONObject json;

    ProductDetail(String originalJson) throws JSONException {
        json = new JSONObject(originalJson);
    }

    public String getOriginalJson() {
        return json.toString();
    }
}
