/*
 * Describes a purchase made outside the normal payment flow, classified by its product id: ids
 * containing ".rew" are GOOGLE_POINT and all others GOOGLE_PROMOTION. It can be built from raw
 * fields or copied from an APurchase. getInfoJson reports type name, product id and item type, and
 * leaves the original JSON out.
 */
package com.galvano.platform.billing.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ExternalPurchase
{
    public enum PurchaseType {
        GOOGLE_PROMOTION,
        GOOGLE_POINT
    };

    /**
     * Promotion is the default, and a constructor changes it only for ".rew" product ids.
     */
    private PurchaseType mPurchaseType = PurchaseType.GOOGLE_PROMOTION;
    private String mProductId;
    private String mItemType;
    private String mOriginalJson;

    public ExternalPurchase(String productId, String itemType, String originJson)
    {
        // Example: "gem.rew.100" becomes GOOGLE_POINT, while "gem100" stays GOOGLE_PROMOTION. The
        // product id must not be null.
        if (productId.contains(".rew"))
            mPurchaseType = PurchaseType.GOOGLE_POINT;

        mProductId = productId;
        mItemType = itemType;
        mOriginalJson = originJson;
    }

    public ExternalPurchase(APurchase purchases)
    {
        // Classification uses the same ".rew" rule as the other constructor, applied to the
        // product id from the purchase.
        if (purchases.getProductId().contains(".rew"))
            mPurchaseType = PurchaseType.GOOGLE_POINT;

        mProductId = purchases.getProductId();
        mItemType = purchases.getItemType();
        mOriginalJson = purchases.getOriginalJsonStr();
    }

    public PurchaseType getmPaymentType()
    {
        return  mPurchaseType;
    }

    public String getProductId()
    {
        return mProductId;
    }

    public String getItemType()
    {
        return  mItemType;
    }

    public String getOriginalJson()
    {
        return mOriginalJson;
    }

    public JSONObject getInfoJson()
    {
        JSONObject json = new JSONObject();
        try
        {
            // The enum constant's name is written, for example "GOOGLE_POINT".
            json.put("purchase_type", mPurchaseType.name());
            json.put("product_id", mProductId);
            json.put("item_type", mItemType);
        }
        catch (JSONException e)
        {

        }
        return json;
    }


}
