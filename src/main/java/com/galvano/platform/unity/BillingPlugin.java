/*
 * Bridges Unity C# calls to the GalvanoIabService billing singleton and reports each asynchronous
 * outcome back to Unity. The static entry points take plain strings from Unity (comma-separated
 * SKUs, JSON purchase requests, a target GameObject name) and start a service call. Each listener
 * builds a reply of the form {"result":{"data":...}} or
 * {"result":{"error":{"error_code","error_message"}}}. The reply goes through
 * UnityPlayer.UnitySendMessage to method "asyncCallSucceeded" or "asyncCallFailed" on the named
 * GameObject. Promotion SKUs are the only state kept between calls: they live on the singleton,
 * are set by SetPromotionItems and are read later by GetPromotionItem.
 */
package com.galvano.platform.unity;

import android.content.Intent;

import com.galvano.android.utils.JoypleLogger;
import com.galvano.platform.GameInfoManager;
import com.galvano.platform.Galvano;
import com.galvano.platform.billing.IabInventory;
import com.galvano.platform.billing.IabPurchase;
import com.galvano.platform.billing.IabResult;
import com.galvano.platform.billing.IabSkuDetails;
import com.galvano.platform.billing.GalvanoIabService;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingPlugin extends UnityCommon {
    private static final String TAG = "[BillingPlugin]";
    /**
     * Promotion SKU list that GetPromotionItem hands to the service; it is empty until
     * setPromotionItems runs, and each later call replaces it wholesale.
     */
    private ArrayList<String> mPromotionItems = new ArrayList<String>();
    /**
     * Set copy of the same SKUs for membership checks through getPromotiionSet; it stays null
     * until setPromotionItems first runs.
     */
    private Set<String> mPromotionSet;

    /**
     * Initialization-on-demand holder: the JVM builds the instance once, on the first getInstance
     * call, without explicit locking.
     */
    private static final class BillingPluginHolder
    {
        public static final BillingPlugin instance = new BillingPlugin();
    }

    public static BillingPlugin getInstance() {
        return BillingPluginHolder.instance;
    }

    // For Unity
    public static void SetPromotionItems(String skus) {
        BillingPlugin.getInstance().setPromotionItems(skus);
    }

    /**
     * Starts the billing service on Unity's current activity; callbackObjectName receives the
     * setup outcome, and a successful reply is just {"result":{}} with no data key.
     */
    public static void StartSetup(final String uniqueId, final String callbackObjectName) {
        JoypleLogger.d(TAG + ", startSetup from Unity To Plugin = %s", uniqueId);
        GalvanoIabService.getInstance().startService(uniqueId, UnityPlayer.currentActivity, new GalvanoIabService.OnIabSetupFinishedListener() {

            @Override
            public void onIabSetupFinished(IabResult result) {
                JoypleLogger.d(TAG + ", OnIabSetupFinishedListener!!!!!!!!!!");

                // The Unity method to call is chosen from the result, so the C# side routes by
                // method name and reads error details from the JSON.
                String callResponseName = "asyncCallFailed";

                if (result.isSuccess()) {
                    callResponseName = "asyncCallSucceeded";
                }

                // All three objects are built fresh for each callback; errorJsonObj is attached
                // only on failure.
                JSONObject jsonObj = new JSONObject();
                JSONObject resultJsonObj = new JSONObject();
                JSONObject errorJsonObj = new JSONObject();

                try {
                    if (!result.isSuccess()) {
                        errorJsonObj.put("error_code", result.getResponse());
                        errorJsonObj.put("error_message",result.getMessage());
                        resultJsonObj.put("error", errorJsonObj);
                    }

                    jsonObj.put("result", resultJsonObj);

                } catch (JSONException ex) {
                    JoypleLogger.d("[Promotion]JSONException = %s", ex.getMessage());
                }

                JoypleLogger.d(TAG + ", getCallbackObjectName()!!!!!!!!!!"  + callbackObjectName);
                JoypleLogger.d(TAG + ", callResponseName!!!!!!!!!!" + callResponseName);
                JoypleLogger.d(TAG + ", response.toString()!!!!!!!!!!" + jsonObj.toString());

                UnityPlayer.UnitySendMessage(callbackObjectName, callResponseName, jsonObj.toString());

            }
        });
    }

    /**
     * Splits skus on commas, asks the service for inventory, and replies with the SKUs that the
     * inventory reports as queried, joined again by commas.
     */
    public static void QueryInventory(String skus, final String gameObjectName) {
        JoypleLogger.d(TAG + "skus =" + skus + "gameObjectName =" + gameObjectName);
        final String _gameObjectName = gameObjectName;
        
        String delims = ",";
        String[] skuInfos = skus.split(delims);
        
        // On Amazon an empty SKU array fails at once with code -4001, without calling the service;
        // String.split drops trailing empty strings, so skus of "," or ",," reach this branch.
        if (GameInfoManager.Market.AMAZON == Galvano.getMarket() && (null == skuInfos || skuInfos.length == 0) ) {
            String callResponseName = "asyncCallFailed";
            JSONObject jsonObj = new JSONObject();
            JSONObject resultJsonObj = new JSONObject();
            JSONObject errorJsonObj = new JSONObject();

            try {
                errorJsonObj.put("error_code", -4001);
                errorJsonObj.put("error_message", "AMAZON_ERROR_GETPRODUCTDATA_EMPTY_SKUS");
                resultJsonObj.put("error", errorJsonObj);
                // The next put uses the same key and replaces this value, so the body that is sent
                // is {"result":{"error":{...}}}.
                jsonObj.put("result", errorJsonObj);

                jsonObj.put("result", resultJsonObj);
                UnityPlayer.UnitySendMessage(_gameObjectName, callResponseName, jsonObj.toString());

            } catch (JSONException ex) {
                JoypleLogger.d(TAG + "JSONException = %s", ex.getMessage());
                // The partly built jsonObj is still sent after a JSON failure, so Unity gets a
                // reply to this request.
                UnityPlayer.UnitySendMessage(_gameObjectName, callResponseName, jsonObj.toString());
            }
        }
        else {
            ArrayList<String> checkSkuList = new ArrayList<String>(Arrays.asList(skuInfos));
            GalvanoIabService.getInstance().queryInventoryItems(true, checkSkuList, new GalvanoIabService.OnQueryInventoryFinishedListener() {

                @Override
                public void onQueryInventoryFinished(IabResult result, IabInventory inv) {
                    JoypleLogger.d(TAG + "Query inventory finished.");

                    String callResponseName = "asyncCallFailed";

                    if (result.isSuccess()) {
                        callResponseName = "asyncCallSucceeded";
                    }

                    JSONObject jsonObj = new JSONObject();
                    JSONObject resultJsonObj = new JSONObject();
                    JSONObject errorJsonObj = new JSONObject();

                    try {
                        if (!result.isSuccess()) {
                            errorJsonObj.put("error_code", result.getResponse());
                            errorJsonObj.put("error_message", result.getMessage());
                            resultJsonObj.put("error", errorJsonObj);
                            jsonObj.put("result", errorJsonObj);
                        } else {
                            // Builds "a,b,c" from the queried SKUs: a comma is appended, and the
                            // index advanced, only while the current element is not the last.
                            // Trace for [a,b,c] with count 3: a at index 0 adds a comma, b at 1
                            // adds one, and c at 2 equals count-1 and adds none.
                            StringBuilder validateIDs = new StringBuilder("");

                            if (null != inv) {
                                List<String> skuList = inv.getAllQueriedSkus(false);
                                int current = 0;
                                int skuListCount = skuList.size();

                                if (skuListCount > 0) {
                                    for (String skuName : skuList) {
                                        validateIDs.append(skuName);

                                        if (current != skuListCount - 1) {
                                            validateIDs.append(',');
                                            current++;
                                        }
                                    }
                                }
                            }
                            // When inv is null or lists no SKUs, data is sent as the empty string
                            // rather than left out.
                            resultJsonObj.put("data", validateIDs.toString());
                        }

                        jsonObj.put("result", resultJsonObj);
                        UnityPlayer.UnitySendMessage(_gameObjectName, callResponseName, jsonObj.toString());


                    } catch (JSONException ex) {
                        // When JSON building fails here nothing is sent, so the Unity object gets
                        // no callback for this query.
                        JoypleLogger.d(TAG + "JSONException = %s", ex.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Uses the same SKU parsing and Amazon empty-list check as QueryInventory but replies with
     * per-item details: data holds "count" and one object per SKU under "item0", "item1", and so
     * on, in the order the inventory lists them.
     */
    public static void QueryInventoryItemInfo(String skus, final String gameObjectName) {
        JoypleLogger.d(TAG + "skus =" + skus + "gameObjectName =" + gameObjectName);
        final String _gameObjectName = gameObjectName;

        String delims = ",";
        String[] skuInfos = skus.split(delims);

        if (GameInfoManager.Market.AMAZON == Galvano.getMarket() && (null == skuInfos || skuInfos.length == 0) ) {
            String callResponseName = "asyncCallFailed";
            JSONObject jsonObj = new JSONObject();
            JSONObject resultJsonObj = new JSONObject();
            JSONObject errorJsonObj = new JSONObject();

            try {
                errorJsonObj.put("error_code", -4001);
                errorJsonObj.put("error_message", "AMAZON_ERROR_GETPRODUCTDATA_EMPTY_SKUS");

                resultJsonObj.put("error", errorJsonObj);
                jsonObj.put("result", errorJsonObj);

                jsonObj.put("result", resultJsonObj);
                UnityPlayer.UnitySendMessage(_gameObjectName, callResponseName, jsonObj.toString());

            } catch (JSONException ex) {
                JoypleLogger.d("[BillingPlugin]JSONException = %s", ex.getMessage());
                UnityPlayer.UnitySendMessage(_gameObjectName, callResponseName, jsonObj.toString());
            }
        }
        else {
            ArrayList<String> checkSkuList = new ArrayList<String>(Arrays.asList(skuInfos));
            GalvanoIabService.getInstance().queryInventoryItems(true, checkSkuList, new GalvanoIabService.OnQueryInventoryFinishedListener() {

                @Override
                public void onQueryInventoryFinished(IabResult result, IabInventory inv) {
                    JoypleLogger.d("[BillingPlugin]Query inventory item info finished.");

                    String callResponseName = "asyncCallFailed";

                    if (result.isSuccess()) {
                        callResponseName = "asyncCallSucceeded";
                    }

                    JSONObject jsonObj = new JSONObject();
                    JSONObject resultJsonObj = new JSONObject();
                    JSONObject errorJsonObj = new JSONObject();
                    JSONObject dataJsonObj = new JSONObject();

                    try {
                        if (!result.isSuccess()) {
                            errorJsonObj.put("error_code", result.getResponse());
                            errorJsonObj.put("error_message", result.getMessage());
                            resultJsonObj.put("error", errorJsonObj);
                            jsonObj.put("result", errorJsonObj);
                        } else {
                            if (null != inv) {
                                List<String> skuList = inv.getAllQueriedSkus(false);
                                int current = 0;
                                int skuListCount = skuList.size();

                                // Count is written before the loop, so it equals the number of
                                // item keys that follow.
                                dataJsonObj.put("count", skuListCount);

                                if (skuListCount > 0) {
                                    for (String skuName : skuList) {
                                        // Details are looked up by each queried SKU name, and
                                        // current advances once per SKU to form the next item key.
                                        IabSkuDetails skuData = inv.getSkuDetails(skuName);

                                        JSONObject itemJsonObj = new JSONObject();
                                        JoypleLogger.d("[BillingPlugin] item json : "+skuData.toString());
                                        // ONE store items send the store's price as given, with
                                        // the symbol and currency fixed to won, plus type, item
                                        // type and validity fields.
                                        if(Galvano.getMarket() == GameInfoManager.Market.ONESTORE) {
                                            itemJsonObj.put("title", skuData.getTitle());
                                            itemJsonObj.put("product_id", skuData.getSku());
                                            itemJsonObj.put("price", skuData.getPrice());
                                            itemJsonObj.put("currency_symbol", "₩");
                                            itemJsonObj.put("currency", "KRW");
                                            itemJsonObj.put("type", skuData.getType());
                                            itemJsonObj.put("item_type", skuData.getItemType());
                                            itemJsonObj.put("validity", skuData.getmValidity());
                                        }
                                        else {
                                            // Other markets send a numeric price, a description,
                                            // and the symbol taken from the formatted price
                                            // string.
                                            itemJsonObj.put("title", skuData.getTitle());
                                            itemJsonObj.put("description", skuData.getDescription());
                                            itemJsonObj.put("product_id", skuData.getSku());
                                            // Micros are millionths of the currency unit, so
                                            // 1990000 becomes 1.99; dividing by a double literal
                                            // keeps the fraction.
                                            double price = skuData.getPriceAmountMicros() / 1000000.0;
                                            // A formatted price of "$1,234.56", for example,
                                            // yields the symbol "$".
                                            String currency_symbol = getCurrency(skuData.getPrice());
                                            itemJsonObj.put("price", price);
                                            itemJsonObj.put("currency_symbol", currency_symbol);
                                            itemJsonObj.put("currency", skuData.getPriceCurrencyCode());
                                        }

                                        dataJsonObj.put("item" + String.valueOf(current), itemJsonObj);
                                        current++;
                                    }
                                }
                            }

                            // When inv is null, data is an empty object with no count key.
                            resultJsonObj.put("data", dataJsonObj);
                        }

                        jsonObj.put("result", resultJsonObj);
                        UnityPlayer.UnitySendMessage(_gameObjectName, callResponseName, jsonObj.toString());

                    } catch (JSONException ex) {
                        JoypleLogger.d("[BillingPlugin]JSONException = %s", ex.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Passes "inapp" as the item name, and that name becomes playLoad in BuyItemWithInfo, which on
     * MyCard or Alipay uses it as the item type.
     */
    public static void BuyItem(String skuId, int price, final String gameObjectName) {
        JoypleLogger.d(TAG + "sku = "+ skuId);
        BillingPlugin.BuyItem(skuId, price, "inapp", gameObjectName);
    }

    /**
     * Forwards the request as a non-subscription purchase with an empty recipient and an empty
     * developer payload; name is passed as playLoad.
     */
    public static void BuyItem(String skuId, int price, String name, final String gameObjectName) {
        JoypleLogger.d(TAG + "item name = %s", name);
        final String _gameObjectName = gameObjectName;
        BillingPlugin.BuyItemWithInfo(_gameObjectName, false, skuId, price, name, "", "");
    }

    /**
     * Reads {"item":{"sku","price","info","payload"},"to":...}, where the opt getters turn missing
     * strings into "" and a missing price into 0. Malformed JSON is only logged, so no reply
     * reaches Unity.
     */
    public static void BuyItem(boolean isSubscription, String jsonString, final String gameObjectName) {
        JoypleLogger.d(TAG + "BuyItem = %s  isSubscription : %s", jsonString, isSubscription);
        final String _gameObjectName = gameObjectName;

        String sku;
        int price;
        String iteminfo;
        String touser;
        String developerPayload;

        try {
            JSONObject jsonObj = new JSONObject(jsonString);

            sku = jsonObj.optJSONObject("item").optString("sku");
            price = jsonObj.optJSONObject("item").optInt("price");
            iteminfo = jsonObj.optJSONObject("item").optString("info");
            touser = jsonObj.optString("to");
            developerPayload = jsonObj.optJSONObject("item").optString("payload");

            JoypleLogger.d(TAG + "sku = %s, price=%d, info = %s, toUser = %s", sku, price, iteminfo, touser);
            BillingPlugin.BuyItemWithInfo(_gameObjectName, isSubscription, sku, price, iteminfo, touser, developerPayload.toString());

        } catch (JSONException ex) {
            JoypleLogger.d(TAG + ", %s", "callback(), JSON Exception.");
        }

    }

    /**
     * Works like the overload above but is always a non-subscription with no developer payload,
     * and it passes the whole JSON string as playLoad instead of item.info.
     */
    public static void BuyItem(String jsonString, final String gameObjectName) {
        JoypleLogger.d(TAG + "BuyItem = %s", jsonString);
        final String _gameObjectName = gameObjectName;

        String sku;
        int price;
        String iteminfo;
        String touser;

        try {
            JSONObject jsonObj = new JSONObject(jsonString);

            sku = jsonObj.optJSONObject("item").optString("sku");
            price = jsonObj.optJSONObject("item").optInt("price");
            iteminfo = jsonObj.optJSONObject("item").optString("info");
            touser = jsonObj.optString("to");
            JoypleLogger.d(TAG + "sku = %s, price=%d, info = %s, toUser = %s", sku, price, iteminfo, touser);
            BillingPlugin.BuyItemWithInfo(_gameObjectName, false, sku, price, jsonString, touser, "");

        } catch (JSONException ex) {
            JoypleLogger.d(TAG + ", %s", "callback(), JSON Exception.");
        }

    }

    /**
     * Asks the service to restore purchases and replies with their keys as data.restore_keys,
     * comma-joined the same way as in QueryInventory. Any other outcome sends error_code and
     * error_message taken from the result.
     */
    public static void RestoreItems(final String gameObjectName) {

        final String _gameObjectName = gameObjectName;

        GalvanoIabService.getInstance().restoreItems(new GalvanoIabService.OnRestoreItemsFinishedListener() {

            @Override
            public void onRestoreItemsFinished(IabResult result, List<String> keyList) {

                String callResponseName = "asyncCallFailed";

                if (result.isSuccess()) {
                    callResponseName = "asyncCallSucceeded";
                }

                JSONObject jsonObj = new JSONObject();
                JSONObject resultJsonObj = new JSONObject();
                JSONObject errorJsonObj = new JSONObject();

                try {

                    if (result.isSuccess() && keyList != null)
                    {
                        StringBuilder validateIDs = new StringBuilder("");
                        int current = 0;
                        int keyListCount = keyList.size();
                        for (String paymentKey : keyList)
                        {
                            validateIDs.append(paymentKey);

                            if (current != keyListCount - 1) {
                                validateIDs.append(',');
                                current++;
                            }
                        }

                        JSONObject jsonObjInfo = new JSONObject();
                        jsonObjInfo.put("restore_keys", validateIDs.toString());
                        resultJsonObj.put("data", jsonObjInfo);
                    } else {
                        errorJsonObj.put("error_code", result.getResponse());
                        errorJsonObj.put("error_message",result.getMessage());
                        resultJsonObj.put("error", errorJsonObj);
                    }

                    jsonObj.put("result", resultJsonObj);
                    UnityPlayer.UnitySendMessage(_gameObjectName, callResponseName, jsonObj.toString());

                } catch (JSONException ex) {
                    JoypleLogger.d(TAG + "JSONException = %s", ex.getMessage());
                }
            }
        });

    }

    /**
     * Requests the promotion item for userKey among the SKUs last stored by SetPromotionItems;
     * until that call the list is empty.
     */
    public static void GetPromotionItem(String userKey, final String gameObjectName) {

        ArrayList<String> skuList = BillingPlugin.getInstance().getPromotionItems();

        final String _gameObjectName = gameObjectName;
        JoypleLogger.d("[Promotion] " + skuList.toString());

        GalvanoIabService.getInstance().getPromotionItem(userKey, skuList, new GalvanoIabService.OnPromotionItemFinishedListener() {
            @Override
            public void onPromotionItemFinished(final IabPurchase info) {
                // A null purchase is the only failure signal here, reported as error_code -1 with
                // an empty message.
                String callResponseName = "asyncCallFailed";

                if(info != null) {
                    callResponseName = "asyncCallSucceeded";
                }

                JSONObject jsonObj = new JSONObject();
                JSONObject resultJsonObj = new JSONObject();
                JSONObject errorJsonObj = new JSONObject();

                try {
                    if(info != null) {
                        String paymentKey = info.getPaymentKey();
                        JSONObject jsonObjInfo = new JSONObject();
                        jsonObjInfo.put("payment_key",paymentKey);
                        resultJsonObj.put("data", jsonObjInfo);
                    } else {
                        errorJsonObj.put("error_code", -1);
                        errorJsonObj.put("error_message","");
                        resultJsonObj.put("error", errorJsonObj);
                    }

                    jsonObj.put("result", resultJsonObj);
                    // Unity is told first, and then the purchase is posted to the UI thread for
                    // consumePurchaseItem, which runs only when the purchase is non-null.
                    UnityPlayer.UnitySendMessage(_gameObjectName, callResponseName, jsonObj.toString());

                    final IabPurchase consumeItem = info;

                    UnityCommon.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(consumeItem != null) {
                                ArrayList<IabPurchase> consumeList = new ArrayList<IabPurchase>();
                                consumeList.add(consumeItem);
                                GalvanoIabService.getInstance().consumePurchaseItem(consumeList);
                            }
                        }
                    });

                    JoypleLogger.d("[BillingPlugin]Promoitem finished!!! -> call consume");

                } catch (JSONException ex) {
                    JoypleLogger.d("[BillingPlugin]JSONException = %s", ex.getMessage());
                }

            }
        });

    }

    /**
     * Shorter form that fixes isSubscription to false and the developer payload to "".
     */
    private static void BuyItemWithInfo(final String gameObjectName, final String skuId, int price, String playLoad, String touser) {
        BillingPlugin.BuyItemWithInfo(gameObjectName, false, skuId, price, playLoad, touser, "");
    }

    /**
     * Chooses the item type and starts the purchase; gameObjectName receives data.payment_key on
     * success, or the result's code and message on failure.
     */
    private static void BuyItemWithInfo(final String gameObjectName, boolean isSubscription, final String skuId, int price, final String playLoad, String touser, String developerPayload) {
        String itemType = "inapp";

        if (isSubscription)
            itemType = "subs";

        // On MyCard and Alipay the item type comes from playLoad and overrides "inapp" or "subs";
        // the caller decides that string (the item name, item.info or the whole JSON request).
        if (Galvano.getMarket() == GameInfoManager.Market.MYCARD || Galvano.getMarket() == GameInfoManager.Market.ALIPAY) {
            itemType = playLoad;
        }
        GalvanoIabService.getInstance().buyItem(skuId, price, itemType, touser, developerPayload, new GalvanoIabService.OnIabPurchaseFinishedListener() {

            @Override
            public void onIabPurchaseFinished(IabResult result, IabPurchase info) {

                String callResponseName = "asyncCallFailed";

                if (result.isSuccess()) {
                    callResponseName = "asyncCallSucceeded";
                }

                JSONObject jsonObj = new JSONObject();
                JSONObject resultJsonObj = new JSONObject();
                JSONObject errorJsonObj = new JSONObject();

                try {
                    if (result.isSuccess()) {
                        String paymentKey = info.getPaymentKey();
                        JSONObject jsonObjInfo = new JSONObject();
                        jsonObjInfo.put("payment_key",paymentKey);
                        resultJsonObj.put("data", jsonObjInfo);
                    } else {
                        errorJsonObj.put("error_code", result.getResponse());
                        errorJsonObj.put("error_message",result.getMessage());
                        resultJsonObj.put("error", errorJsonObj);
                    }
                    jsonObj.put("result", resultJsonObj);
                    UnityPlayer.UnitySendMessage(gameObjectName, callResponseName, jsonObj.toString());

                } catch (JSONException ex) {
                    JoypleLogger.d("[BillingPlugin]JSONException = %s", ex.getMessage());
                }

            }
        });

    }

    /**
     * Returns every character of the formatted price that is not a digit, whitespace, dot or
     * comma, in order. "US$ 1.99" gives "US$" and "1,99 €" gives "€", while a price with no such
     * characters gives "".
     */
    private static String getCurrency(String price) {
        StringBuilder nowString = new StringBuilder("");
        String regEx = "[^0-9\\s.,]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(price);

        while(m.find()){
            nowString.append(m.group());
        }

        return nowString.toString();
    }


    /**
     * Stops the shared billing service; unlike the Unity entry points, this is an instance method
     * reached through getInstance.
     */
    public void stopService() {
        JoypleLogger.d(TAG + ", stopBillingService !!!!!!!!!!");

        GalvanoIabService.getInstance().stopService();
    }

    /**
     * Replaces both the promotion list and the set from a comma-separated string, then registers
     * the SKUs with the service. Each time the service reports a checked promotion item, the
     * listener calls sendMessage with "HandleNativeEvent" and "OnPromotionEvent".
     */
    public void setPromotionItems(String skus) {
        JoypleLogger.d("[Promotion]items = %s", skus);

        String delims = ",";
        String[] skuInfos = skus.split(delims);
        ArrayList<String> checkSkuList = new ArrayList<String>(Arrays.asList(skuInfos));
        mPromotionItems = checkSkuList;
        mPromotionSet = new HashSet<String> (checkSkuList);

        GalvanoIabService.getInstance().setPromotionItems(checkSkuList, new GalvanoIabService.OnPromotionItemCheckedListener() {
            @Override
            public void onPromotionItemChecked() {
                BillingPlugin.this.sendMessage("HandleNativeEvent","OnPromotionEvent");
            }
        });
    }

    /**
     * Returns the field itself, so callers see later replacements only if they call again.
     */
    private ArrayList<String> getPromotionItems() {
        return mPromotionItems;
    }
    public Set<String> getPromotiionSet() {
        return mPromotionSet;
    }

    /**
     * Package-private hook for activity results that returns the value reported by
     * handleActivityResult.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return GalvanoIabService.getInstance().handleActivityResult(requestCode, resultCode, data);
    }
}
