/*
 * Amazon variant of an in-app item that adds no rules of its own: money type is NONE, creation
 * always succeeds with code 0, the PG payload is empty, and toExtraJSON returns null instead of an
 * object.
 */
package com.galvano.platform.billing;

import org.json.JSONException;
import org.json.JSONObject;

class AmazonInAppItem extends JoypleInAppItem
{
    AmazonInAppItem(String name, String productId, String pgDeveloperPayload,
                    String iapDeveloperPayload, int price, String m_confirmationUrl)
    {
        super(name, productId, pgDeveloperPayload, iapDeveloperPayload, price, m_confirmationUrl);
    }

    AmazonInAppItem(IabPurchase purchase)
    {
        super(purchase);
    }

    AmazonInAppItem(JSONObject json) {
        super(json);
    }

    @Override
    MoneyType getMoneyType() {
        return MoneyType.NONE;
    }

    @Override
    InAppItemResult getCreateResult() {
        return new InAppItemResult(0, "");
    }

    @Override
    public String getPGDeveloperPayload() {
        return "";
    }

    @Override
    JSONObject toExtraJSON() throws JSONException {
        // Null, not an empty object, is returned, so any caller reading the extra JSON has to
        // handle a missing value.
        return null;
    }
}
