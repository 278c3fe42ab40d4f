/*
 * Alipay variant of an in-app item, priced in money type CNY_P. Creation is rejected when the name
 * is empty or the price is under 0.01. The PG developer payload is always empty, and the extra
 * JSON carries product id, name, price and money type value.
 */
package com.galvano.platform.billing;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

class AlipayInAppItem extends JoypleInAppItem
{
    AlipayInAppItem(String name, String productId, String pgDeveloperPayload, String iapDeveloperPayload, int price, String confirmationUrl)
    {
        super(name, "inapp", pgDeveloperPayload, iapDeveloperPayload, price, confirmationUrl);
    }

    AlipayInAppItem(IabPurchase purchase)
    {
        super(purchase);
    }

    AlipayInAppItem(JSONObject json) {
        super(json);
    }

    @Override
    MoneyType getMoneyType() {
        return MoneyType.CNY_P;
    }

    @Override
    InAppItemResult getCreateResult()
    {
        // Failures return code 4000 with a message, and success returns code 0 with an empty
        // message, so callers can tell the two apart by the code.
        if (TextUtils.isEmpty(getName())) {
            return new InAppItemResult(4000,
                    "ItemName is null or empty.. Alipay required itemName");
        }

        // Since getPrice is compared as a whole number here, any price of 0 or less fails (for
        // example 0 < 0.01), while 1 or more passes.
        if (getPrice() < 0.01) {
            return new InAppItemResult(4000,
                    "Item price < 0.01 .. Alipay required price >= 0.01");
        }

        return new InAppItemResult(0, "");
    }

    @Override
    public String getPGDeveloperPayload() {
        return "";
    }

    @Override
    JSONObject toExtraJSON() throws JSONException {
        // Four keys are filled in this order: product_id, product_name, product_price, and
        // money_type as the enum's numeric value.
        JSONObject extra = new JSONObject();
        extra.put("product_id", getProductId());
        extra.put("product_name", getName());
        extra.put("product_price", getPrice());
        extra.put("money_type", getMoneyType().getValue());
        return extra;
    }
}
