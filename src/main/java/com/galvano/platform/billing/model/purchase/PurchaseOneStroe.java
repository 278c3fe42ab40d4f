/*
 * Builds a purchase record for a one-store purchase, either from the store SDK's purchase data,
 * from the raw purchase JSON, or from bare order identifiers, and later turns it into the
 * parameter map used to save the receipt. The JSON constructors read the order, purchase and
 * package fields. They also split the developer payload on '#' to recover login data and, when no
 * request item was passed, to rebuild a request item. getSaveReceiptParams first resolves item
 * price info through getPGItemInfo. That method reuses the item info cached on the request item,
 * or queries the inventory and caches the first result.
 */
package com.galvano.platform.billing.model.purchase;

import com.gaa.sdk.iap.PurchaseData;
import com.galvano.platform.billing.JoypleBillingService;
import com.galvano.platform.billing.internal.BillingUtils;
import com.galvano.platform.billing.model.item.info.AItemInfo;
import com.galvano.platform.billing.model.item.request.ARequestItem;
import com.galvano.platform.billing.model.item.request.RequestItemOneStore;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.DeviceUtilsManager;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseOneStroe extends APurchase
{
    private String mPackageName;
    /**
     * Only the PurchaseData constructor sets this; the other constructors leave it as "" and it is
     * sent unchanged inside onestore_purchase_data.
     */
    private String mPurchaseToken = "";
    private long mPurchaseTime;
    /**
     * Stays -1 when the payload carries no login fields, and getSaveReceiptParams then skips login
     * data entirely.
     */
    private int mLoginType = -1;
    private String mKakaoId;
    /**
     * Set only by the PurchaseData constructor; otherwise "" is sent as store_market_type.
     */
    private String mMarketCode = "";

    /**
     * Used with store SDK purchase data: the token and original JSON come from the SDK object, and
     * currentMarketCode is kept for the receipt. Throws JSONException if the original JSON does
     * not parse.
     */
    public PurchaseOneStroe(ARequestItem requestItem, PurchaseData purchaseData, String currentMarketCode) throws JSONException
    {
        mPurchaseToken = purchaseData.getPurchaseToken();
        mOriginalJson = purchaseData.getOriginalJson();
        mRequestItem = requestItem;
        JSONObject json = new JSONObject(mOriginalJson);

        // Payload positions: 0 payment key, 1 item token, 3 login type, 4 user id; e.g.
        // "pk#tok#x#3#abc" gives login type 3 and id "abc". Integer.parseInt throws
        // NumberFormatException if position 3 is not numeric.
        String[] developerPayloadArray = json.optString("developerPayload").split("#");
        String pkg = "";
        String itemToken = "";
        String productId = "";

        if (developerPayloadArray.length > 3)
        {
            mLoginType = Integer.parseInt(developerPayloadArray[3]);
            mKakaoId = developerPayloadArray[4];
        }

        // With no request item given, one is rebuilt from the payload and the JSON productId, so
        // the later item lookup and receipt saving still have a product id and payment key.
        if (mRequestItem == null)
        {
            pkg = developerPayloadArray[0];
            itemToken = developerPayloadArray[1];
            productId = json.optString("productId");

            mRequestItem = new RequestItemOneStore(itemToken, false, productId, "", 0, "");
            mRequestItem.setPaymentKey(pkg);
        }

        // optString and optLong yield "" or 0 for absent keys, so a missing purchaseTime is sent
        // as 0; the store's purchaseId becomes the token.
        mOrderId = json.optString("orderId");
        mToken = json.optString("purchaseId");
        mPackageName = json.optString("packageName");
        mPurchaseTime = json.optLong("purchaseTime");

        mMarketCode = currentMarketCode;
    }

    /**
     * Same parsing as the constructor above, from a raw JSON string; the purchase token and market
     * code keep their "" defaults.
     */
    public PurchaseOneStroe(ARequestItem requestItem, String originalJson) throws JSONException
    {
        mRequestItem = requestItem;
        mOriginalJson = originalJson;
        JSONObject json = new JSONObject(mOriginalJson);

        String[] developerPayloadArray = json.optString("developerPayload").split("#");
        String pkg = "";
        String itemToken = "";
        String productId = "";

        if (developerPayloadArray.length > 3)
        {
            mLoginType = Integer.parseInt(developerPayloadArray[3]);
            mKakaoId = developerPayloadArray[4];
        }

        if (mRequestItem == null)
        {
            pkg = developerPayloadArray[0];
            itemToken = developerPayloadArray[1];
            productId = json.optString("productId");

            mRequestItem = new RequestItemOneStore(itemToken, false, productId, "", 0, "");
            mRequestItem.setPaymentKey(pkg);
        }

        mOrderId = json.optString("orderId");
        mToken = json.optString("purchaseId");
        mPackageName = json.optString("packageName");
        mPurchaseTime = json.optLong("purchaseTime");
    }

    /**
     * Builds from identifiers only, with no JSON, so package name and purchase time stay unset.
     * requestItem is stored as given, and getPGItemInfo dereferences it, so it must be non-null
     * before getSaveReceiptParams runs.
     */
    public PurchaseOneStroe(ARequestItem requestItem, String orderId, String token, String transaction)
    {
        mRequestItem = requestItem;
        mOrderId = orderId;
        mToken = token;
        mTransaction = transaction;
    }

    /**
     * Always reports success to the callback, even when the item lookup failed. Price and currency
     * are added only when the lookup result's content is non-null.
     */
    @Override
    public void getSaveReceiptParams(final IJoypleResultCallback<Map<String, Object>> callback)
    {
        getPGItemInfo(new IJoypleResultCallback<AItemInfo>()
        {
            @Override
            public void onResult(JoypleResult<AItemInfo> result)
            {
                Map<String, Object> saveReceiptParams = getSaveReceiptDefaultParams();

                try
                {
                    AItemInfo itemInfo = result.getContent();

                    if (itemInfo != null)
                    {
                        saveReceiptParams.put("product_price", itemInfo.getPrice());
                    }

                    // Sent as a JSON string under user_purchase_data, whereas
                    // onestore_purchase_data is put into the map as a JSONObject.
                    JSONObject user_purchase_data = new JSONObject();
                    if (itemInfo != null)
                    {
                        user_purchase_data.put("currency", itemInfo.getCurrency());
                        user_purchase_data.put("product_price", itemInfo.getPrice());
                    }
                    user_purchase_data.put("country", DeviceUtilsManager.GetInstance().getLocale());
                    user_purchase_data.put("purchase_time", mPurchaseTime);
                    user_purchase_data.put("package_name", mPackageName);

                    JSONObject oneStoreBillingData = new JSONObject();
                    oneStoreBillingData.put("purchase_token", mPurchaseToken);
                    oneStoreBillingData.put("store_market_type", mMarketCode);
                    oneStoreBillingData.put("market_version", BillingUtils.oneStoreApiVersion);
                    saveReceiptParams.put("onestore_purchase_data", oneStoreBillingData);

                    // Login fields are added only when the payload gave a login type that maps to
                    // KAKAO; any other type adds nothing.
                    if (mLoginType != -1)
                    {
                        AuthType authType = AuthType.valueOf(mLoginType);
                        JoypleLogger.d("user_purchase_data authType : " + authType);
                        if (authType == AuthType.KAKAO)
                        {
                            user_purchase_data.put("uid", mKakaoId);
                            user_purchase_data.put("login_type", mLoginType);

                        }
                    }
                    saveReceiptParams.put("user_purchase_data", user_purchase_data.toString());

                }
                catch (JSONException e)
                {
                    // A JSON failure is only printed; the parameters built so far are still
                    // delivered below.
                    e.printStackTrace();
                }

                callback.onResult(JoypleResult.GetSuccessResult(saveReceiptParams));
            }
        });
    }

    /**
     * Resolves item info once per request item. A cached value is returned at once; otherwise the
     * inventory is queried for this single product id.
     */
    private void getPGItemInfo(final IJoypleResultCallback<AItemInfo> callback)
    {
        //check if item info is exists in cache
        if (mRequestItem.getPGItemInfo() != null)
        {
            callback.onResult(JoypleResult.GetSuccessResult(mRequestItem.getPGItemInfo()));
        }
        else
        {
            JoypleBillingService.GetInstance().queryInventory(mRequestItem.isSubscription(),
                                                              mRequestItem.getProductId(),
                                                              new IJoypleResultCallback<List<AItemInfo>>()
                                                              {
                                                                  @Override
                                                                  public void onResult(JoypleResult<List<AItemInfo>> result)
                                                                  {
                                                                      if (!result.isSuccess())
                                                                      {
                                                                          callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(),
                                                                                                                       result.getErrorMessage()));
                                                                      }
                                                                      else
                                                                      {
                                                                          List<AItemInfo> itemInfoList = result.getContent();
                                                                          // An empty inventory result is reported as failure
                                                                          // -500 rather than as success with no item.
                                                                          if (itemInfoList.size() == 0)
                                                                          {
                                                                              callback.onResult(JoypleResult.GetFailResult(-500,
                                                                                                                           "Item Info Empty!!"));
                                                                          }
                                                                          else
                                                                          {
                                                                              AItemInfo itemInfo = itemInfoList.get(0);

                                                                              // Caching on the request item lets a later
                                                                              // getSaveReceiptParams call on the same item skip
                                                                              // the query.
                                                                              mRequestItem.setPGItemInfo(itemInfo);

                                                                              callback.onResult(JoypleResult.GetSuccessResult(itemInfo));
                                                                          }
                                                                      }
                                                                  }
                                                              });
        }
    }

}
