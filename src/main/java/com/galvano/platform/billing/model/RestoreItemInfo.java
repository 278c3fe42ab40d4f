/*
 * Collects payment keys and external purchases and turns them into one JSON request body.
 * getInfoJson joins the keys with commas under "restore_keys" and puts each external purchase's
 * own JSON into an array under "external_purchase". The setters replace the stored lists, and the
 * getters return those same lists.
 */
package com.galvano.platform.billing.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestoreItemInfo {
    private List<String> mPaymentKeys = new ArrayList<String>();
    private List<ExternalPurchase> mExternalPurchases = new ArrayList<ExternalPurchase>();

    public void setPaymentKeys(List<String> keys) {
        mPaymentKeys = keys;
    }

    public void setExternalPurchase(List<ExternalPurchase> esPurchases) {
        mExternalPurchases = esPurchases;
    }

    public List<String> getPaymentKeys() {
        return mPaymentKeys;
    }

    public List<ExternalPurchase> getExternalPurchases() {
        return mExternalPurchases;
    }

    public JSONObject getInfoJson() {
        JSONObject body = new JSONObject();
        try {
            StringBuilder builder = new StringBuilder();
            for (String paymentKey : mPaymentKeys) {
                builder.append(paymentKey).append(",");
            }
            // The loop leaves a trailing comma, which substring removes: for keys ["a","b"] the
            // builder holds "a,b," and "a,b" is stored. An empty list stores "".
            body.put("restore_keys", mPaymentKeys.size() > 0 ? builder.substring(0, builder.length() - 1) : "");
            JSONArray jsonArray = new JSONArray();
            for (ExternalPurchase esPurchase : mExternalPurchases) {
                jsonArray.put(esPurchase.getInfoJson());
            }
            body.put("external_purchase", jsonArray);
        }
        catch (JSONException e) {
        }
        return body;
    }
}
