/*
 * Wraps Amazon purchase data and its signature as a purchase record. The order id comes from
 * "receiptId", and the receipt params are just the base defaults.
 */
package com.galvano.platform.billing.model.purchase;

import com.galvano.platform.billing.model.item.request.ARequestItem;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseAmazon extends APurchase {

    public PurchaseAmazon(ARequestItem aARequestItem, String aDataSignature, String aPurchaseData) throws JSONException {

        mRequestItem = aARequestItem;
        mOriginalJson = aPurchaseData;
        JSONObject oriJson = new JSONObject(mOriginalJson);
        mOrderId = oriJson.optString("receiptId");
        // The full purchase data is both the original JSON and the token, and the signature is
        // stored as the transaction.
        mToken = aPurchaseData;
        mTransaction = aDataSignature;
    }

    @Override
    public void getSaveReceiptParams(IJoypleResultCallback<Map<String, Object>> callback) {
        Map<String, Object> params = getSaveReceiptDefaultParams();
        callback.onResult(JoypleResult.GetSuccessResult(params));
    }
}
