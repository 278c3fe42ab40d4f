/*
 * Request item for Market.MYCARD: it fixes the money type to USD, allows creation only when the
 * item has a name, and adds product id, price and name as extra JSON.
 */
package com.galvano.platform.billing.model.item.request;

import android.text.TextUtils;

import com.galvano.platform.billing.eMoneyType;
import com.galvano.platform.billing.model.ARequestItem;
import com.galvano.platform.common.core.Market;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestItemMyCard extends  ARequestItem {

    public RequestItemMyCard(String aUserKey, String aItemType, String aProductId, String aName, int aPriceForDecimal, String aDescription) {
        // Both constructors ignore the item-type or subscription argument and always create a
        // non-subscription "inapp" item.
        super(aUserKey, "inapp", aProductId, aName, aPriceForDecimal, aDescription);
    }

    public RequestItemMyCard(String aUserKey, boolean aIsSubscription, String aProductId, String aName, int aPriceForDecimal, String aDescription) {
        super(aUserKey, false, aProductId, aName, aPriceForDecimal, aDescription);
    }

    @Override
    public Market getMarket() {
        return Market.MYCARD;
    }

    @Override
    public eMoneyType getMoneyType() {
        return eMoneyType.USD;
    }

    @Override
    public InAppItemResult getCreateResult() {
        if (TextUtils.isEmpty(getName())) {
            // An empty or null name yields result code -3604; no store item info is checked, so
            // any named item passes.
            return new InAppItemResult(-3604, "ItemName is null or empty.. MyCard required itemName");
        }
        return new InAppItemResult(0, "");
    }

    @Override
    public JSONObject toExtraJSON() throws JSONException {
        // The extra JSON carries only product_id, product_price and product_name, taken from the
        // base item's getters.
        JSONObject rJsonObject = new JSONObject();
        rJsonObject.put("product_id", getProductId());
        rJsonObject.put("product_price", getPrice());
        rJsonObject.put("product_name", getName());
        return rJsonObject;
    }

    @Override
    public String getPGDeveloperPayload() {
        // Returns an empty payload, so the paymentKey#userKey format built by other markets is not
        // used here.
        return "";
    }
}
