/*
 * Gathers what a restore request needs, which is payment keys and external purchases, and
 * serializes them into one JSON object. The keys become a single comma-joined string under
 * "restore_keys", and each external purchase adds its own JSON to the "external_purchase" array.
 */
package com.galvano.platform.billing;

import java.util.ArrayList;
import java.util.List;

import com.galvano.platform.billing.model.ExternalPurchase;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IabRestoreItemInfo
{
    /**
     * Both lists start empty, so getInfoJson works on a fresh object without calling the setters.
     */
    private List<String> mPaymentKeys = new ArrayList<String>();
    private List<ExternalPurchase> mExternalPurchases =new  ArrayList<ExternalPurchase>();

    public IabRestoreItemInfo()
    {

    }

    public void setPaymentKeys(List<String> keys)
    {
        // The caller's list is kept as passed rather than copied, so later changes the caller
        // makes show up here.
        mPaymentKeys = keys;
    }

    public void setExternalPurchase(List<ExternalPurchase> externalPurchases)
    {
        mExternalPurchases = externalPurchases;
    }

    public List<String> getPaymentKeys()
    {
        return  mPaymentKeys;
    }

    public List<ExternalPurchase> getExternalPurchases()
    {
        return mExternalPurchases;
    }

    public JSONObject getInfoJson()
    {
        JSONObject json = new JSONObject();
        try
        {
            // Every key is followed by a comma, and the last comma is removed below.
            StringBuilder keyBuilder = new StringBuilder();
            for (String key : mPaymentKeys)
            {
                keyBuilder.append(key);
                keyBuilder.append(",");
            }

            // Example: keys ["a","b"] build "a,b," and are cut to "a,b"; an empty list gives ""
            // instead of cutting a zero-length string.
            json.put("restore_keys", mPaymentKeys.size() > 0 ? keyBuilder.substring(0, keyBuilder.length() - 1) : "");

            JSONArray externalPurchasesJsonArray = new JSONArray();

            for (ExternalPurchase external : mExternalPurchases)
            {
                externalPurchasesJsonArray.put(external.getInfoJson());
            }

            json.put("external_purchase", externalPurchasesJsonArray);
        }
        catch (JSONException e)
        {

        }
        return json;
    }

}
