/*
 * Holds one external Google payment: its payment type, product id, item type and raw purchase
 * JSON, all fixed at construction, and turns the first three into a small JSON object.
 */
package com.galvano.platform.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleExternalPayment {
    
    private PaymentType mPaymentType;
    
    private String mProductId;
    
    private String mItemType;
    
    private String mOriginalJson;

    public GoogleExternalPayment(PaymentType pPaymentType, String pProductId, String pItemType, String pInAppPurchaseDataJson) {
        super();
        this.mPaymentType = pPaymentType;
        this.mProductId = pProductId;
        this.mItemType = pItemType;
        this.mOriginalJson = pInAppPurchaseDataJson;
    }

    public PaymentType getmPaymentType() {
        return mPaymentType;
    }

    public String getProductId() {
        return mProductId;
    }

    public String getItemType() {
        return mItemType;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }
    
    /**
     * The raw purchase JSON is left out of the result; e.g. GOOGLE_POINT, product p1, item type
     * inapp gives {"payment_type":"GOOGLE_POINT","product_id":"p1","item_type":"inapp"}.
     */
    public JSONObject getInfoJson(){
        JSONObject jsonMetaData = new JSONObject();
        
        try {
            // A null payment type throws NullPointerException on name(), while a null product id
            // or item type makes put drop that key.
            jsonMetaData.put("payment_type", mPaymentType.name());
            jsonMetaData.put("product_id", mProductId);
            jsonMetaData.put("item_type", mItemType);
        } catch (JSONException e) {
            
        }
        
        return jsonMetaData;
    }
    
    public enum PaymentType{
        
        GOOGLE_PROMOTION, GOOGLE_POINT
    }
}
