/*
 * Turns MyCard purchase data and its signature into a purchase record. The order id comes from
 * "myCardTradeNO", and the receipt params are the base defaults.
 */
package com.galvano.platform.billing.model.purchase;

import com.galvano.platform.billing.model.APurchase;
import com.galvano.platform.billing.model.ARequestItem;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseMyCard extends APurchase {


    public PurchaseMyCard(ARequestItem aARequestItem, String aDataSignature, String aPurchaseData) throws JSONException {
        mRequestItem = aARequestItem;
        mOriginalJson = aPurchaseData;

        JSONObject oriJson = new JSONObject(mOriginalJson);
        mOrderId = oriJson.optString("myCardTradeNO");
        // The signature, not the purchase data, is the token sent as "receipt".
        mToken = aDataSignature;
        // The transaction is the payment type followed by "#", e.g. payment type "A" gives "A#".
        mTransaction = oriJson.optString("paymentType") + "#";
    }


    @Override
    public void getSaveReceiptParams(IJoypleResultCallback<Map<String, Object>> callback) {
        Map<String, Object> params = getSaveReceiptDefaultParams();
        callback.onResult(JoypleResult.GetSuccessResult(params));
    }
}
