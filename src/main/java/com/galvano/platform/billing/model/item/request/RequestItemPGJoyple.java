/*
 * Request item for Market.PG_JOYPLE: a USD, non-subscription "inapp" item whose creation always
 * succeeds. It sends no extra JSON and no developer payload.
 */
package com.galvano.platform.billing.model.item.request;

import com.galvano.platform.billing.eMoneyType;
import com.galvano.platform.billing.model.ARequestItem;
import com.galvano.platform.common.core.Market;

import org.json.JSONObject;

public class RequestItemPGJoyple extends ARequestItem {

    public RequestItemPGJoyple(String aUserKey, String aItemType, String aProductId, String aName, int aPriceForDecimal, String aDescription) {
        // The item-type and subscription arguments are ignored here, as in the other non-Google
        // request items.
        super(aUserKey, "inapp", aProductId, aName, aPriceForDecimal, aDescription);
    }

    public RequestItemPGJoyple(String aUserKey, boolean aIsSubscription, String aProductId, String aName, int aPriceForDecimal, String aDescription) {
        super(aUserKey, false, aProductId, aName, aPriceForDecimal, aDescription);
    }

    @Override
    public Market getMarket() {
        return Market.PG_JOYPLE;
    }

    @Override
    public eMoneyType getMoneyType() {
        return eMoneyType.USD;
    }

    @Override
    public InAppItemResult getCreateResult() {
        // No store item info is required, so the result is always code 0.
        return new InAppItemResult(0, "");
    }

    @Override
    public JSONObject toExtraJSON() {
        return null;
    }

    @Override
    public String getPGDeveloperPayload() {
        return "";
    }
}
