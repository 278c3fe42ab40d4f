/*
 * Turns an Alipay payment result string into a purchase record. The constructor parses the
 * result's "alipay_trade_app_pay_response" object for the trade number and total amount, and
 * getSaveReceiptParams adds that amount to the default receipt map.
 */
package com.galvano.platform.billing.model.purchase;

import com.galvano.platform.billing.model.item.request.ARequestItem;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseAlipay extends APurchase {

    private String mAlipayPrice;

    public PurchaseAlipay(ARequestItem aARequestItem, String aPurchaseResult) throws JSONException {
        mRequestItem = aARequestItem;

        JSONObject resultJson = new JSONObject(aPurchaseResult);
        // This object must be present; if it is missing, optJSONObject returns null and the next
        // line throws NullPointerException.
        JSONObject responseObject = resultJson.optJSONObject("alipay_trade_app_pay_response");

        mOrderId = responseObject.optString("trade_no");
        // Example: user key "U9", game code "G1" and trade_no "T5" give the token "U9#G1#T5".
        mToken = mRequestItem.getUserKey() + "#"
                + JoypleGameInfoManager.GetInstance().getGameCode() + "#" + mOrderId;
        // The transaction is the response JSON text joined by "#" to the top-level "sign" value.
        mTransaction = responseObject.toString() + "#" + resultJson.optString("sign");
        mAlipayPrice = responseObject.optString("total_amount");
    }

    @Override
    public void getSaveReceiptParams(IJoypleResultCallback<Map<String, Object>> callback) {
        Map<String, Object> params = getSaveReceiptDefaultParams();

        // The price is sent as the string from total_amount, not a number.
        params.put("product_price", mAlipayPrice);
        callback.onResult(JoypleResult.GetSuccessResult(params));
    }
}
