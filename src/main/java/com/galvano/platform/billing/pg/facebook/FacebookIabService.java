/*
 * Connects the Facebook gaming-services in-app purchase library to the IIabService interface. Each
 * operation hands a DaemonRequest.Callback to an InAppPurchaseLibrary call. When the GraphResponse
 * arrives, the callback passes either the FacebookRequestError code and message as a failure, or
 * the parsed JSON as a success, to the caller's IJoypleResultCallback. startIabService sets the
 * connected flag that isIabServiceInitialized reports, so callers should start the service before
 * trusting that flag. Purchase history, external payment and activity results are not served by
 * the library; those methods answer directly.
 */
package com.galvano.platform.billing.pg.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.FacebookRequestError;
import com.facebook.GraphResponse;
import com.facebook.gamingservices.cloudgaming.DaemonRequest;
import com.facebook.gamingservices.cloudgaming.InAppPurchaseLibrary;
import com.galvano.platform.billing.model.IabInventory;
import com.galvano.platform.billing.model.item.info.AItemInfo;
import com.galvano.platform.billing.model.item.info.ItemInfoFacebook;
import com.galvano.platform.billing.model.item.request.ARequestItem;
import com.galvano.platform.billing.model.purchase.APurchase;
import com.galvano.platform.billing.model.purchase.PurchaseFacebook;
import com.galvano.platform.billing.pg.IIabService;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookIabService implements IIabService {
    /**
     * Prefix for debug log messages, such as the purchase dump in requestPurchase.
     */
    private static final String TAG = JoypleUtil.GetClassTagName(FacebookIabService.class);

    /**
     * Kept from construction; only its application context is handed to the library calls.
     */
    private Context mContext;
    /**
     * Becomes true only in the success branch of startIabService's callback, and nothing in this
     * class sets it back to false.
     */
    private boolean mbIsServiceConnected = false;

    public FacebookIabService(Context context){
        mContext = context;
    }

    @Override
    public boolean isIabServiceInitialized() {
        return mbIsServiceConnected;
    }

    @Override
    public void startIabService(IJoypleResultCallback<Void> callback) {
        // Runs when the library answers the readiness check: an error becomes a fail result, and
        // anything else marks the service connected before reporting success.
        DaemonRequest.Callback request = new DaemonRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                FacebookRequestError error = response.getError();
                if(error != null) {
                    callback.onResult(JoypleResult.GetFailResult(error.getErrorCode(), error.getErrorMessage()));
                }else {
                    mbIsServiceConnected = true;
                    callback.onResult(JoypleResult.GetSuccessResult());
                }
            }
        };
        // No options are passed to the readiness call.
        InAppPurchaseLibrary.onReady(mContext.getApplicationContext(), null, request);
    }

    @Override
    public void stopIabService() {
    }

    @Override
    public void requestItemDetails(boolean refresh, final List<String> skuList, final IJoypleResultCallback<List<AItemInfo>> callback) {
        // Turns the catalog response into item infos, keeping only products that were asked for.
        DaemonRequest.Callback request = new DaemonRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                FacebookRequestError error = response.getError();
                if(error != null) {
                    callback.onResult(JoypleResult.GetFailResult(error.getErrorCode(), error.getErrorMessage()));
                }else {
                    List<AItemInfo> facebookItemInfoList = new ArrayList<>();
                    JSONArray jarray = response.getJSONArray();
                    // Entries that are not JSON objects are skipped. Products are filtered by
                    // skuList membership and keep catalog order. For example, a catalog A, B, C
                    // with skuList [C, A, A] yields [A, C], each once.
                    for(int i = 0; i < jarray.length(); i++){
                        JSONObject itemJson =  jarray.optJSONObject(i);
                        if(itemJson != null){
                            AItemInfo itemInfo = new ItemInfoFacebook(itemJson);
                            if(skuList.contains(itemInfo.getProductId())){
                                facebookItemInfoList.add(new ItemInfoFacebook(itemJson));
                            }
                        }
                    }
                    callback.onResult(JoypleResult.GetSuccessResult(facebookItemInfoList));
                }
            }
        };
        // The full catalog is fetched with no options; filtering happens in the callback above.
        InAppPurchaseLibrary.getCatalog(mContext.getApplicationContext(), null, request);
    }

    @Override
    public void requestPurchase(IJoypleResultCallback<IabInventory> callback) {
        DaemonRequest.Callback request = new DaemonRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                FacebookRequestError error = response.getError();
                if(error != null) {
                    callback.onResult(JoypleResult.GetFailResult(error.getErrorCode(), error.getErrorMessage()));
                }else {
                    // Every array entry is wrapped as a PurchaseFacebook with no request item, and
                    // all of them are collected into one inventory.
                    JSONArray jarray = response.getJSONArray();

                    JoypleLogger.d(TAG + "get facebook purchase Info " + jarray.toString());
                    IabInventory iapInventory = new IabInventory();
                    for (int i = 0; i < jarray.length(); i++) {
                        JSONObject purchaseJson = jarray.optJSONObject(i);
                        PurchaseFacebook fbPurchase = new PurchaseFacebook(null, purchaseJson);

                        iapInventory.addPurchase(fbPurchase);
                    }
                    callback.onResult(JoypleResult.GetSuccessResult(iapInventory));
                }
            }
        };

        InAppPurchaseLibrary.getPurchases(mContext.getApplicationContext(), null, request);
    }

    @Override
    public void requestPurchaseHistory(IJoypleResultCallback<List<APurchase>> callback) {
        // Reports success with null content, so callers must handle a null list.
        callback.onResult(JoypleResult.GetSuccessResult(null));
    }

    @Override
    public void buyItem(Activity activity, final ARequestItem request, JSONObject joypleParams,final IJoypleResultCallback<APurchase> callback) {
        // The try covers building the option JSON and starting the purchase; any exception becomes
        // failure -611 carrying its message.
        try {
            DaemonRequest.Callback requestCallback = new DaemonRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    FacebookRequestError error = response.getError();
                    if(error != null) {
                        callback.onResult(JoypleResult.GetFailResult(error.getErrorCode(), error.getErrorMessage()));
                    }else {
                        // The result pairs the caller's request item with the JSON object returned
                        // for the purchase.
                        PurchaseFacebook purchase = new PurchaseFacebook(request, response.getJSONObject());

                        callback.onResult(JoypleResult.GetSuccessResult(purchase));
                    }
                }
            };

            // The product id and the PG developer payload from the request are the only purchase
            // options sent.
            JSONObject option = new JSONObject();
            option.put("productID", request.getProductId());
            option.put("developerPayload", request.getPGDeveloperPayload());
            // Uses the activity's application context rather than the stored mContext.
            InAppPurchaseLibrary.purchase(activity.getApplicationContext(), option, requestCallback);
        }catch (Exception e){
            callback.onResult(JoypleResult.GetFailResult(-611, e.getMessage()));
        }
    }

    @Override
    public void buyItemWithExternalPayment(String method, String extraParam, String param, IJoypleResultCallback<APurchase> callback) {
        // No Support
        callback.onResult(JoypleResult.GetFailResult(-699, "Not Supported AP"));
    }

    @Override
    public void consume(APurchase purchase, final IJoypleResultCallback<Void> callback) {
        // Exceptions while building the token option or starting the consume call are reported as
        // failure -611.
        try {
            JSONObject option = new JSONObject();
            // The purchase token identifies which purchase the library should consume.
            option.put("purchaseToken", purchase.getToken());
            DaemonRequest.Callback requestCallback = new DaemonRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {

                }
            };
            InAppPurchaseLibrary.consumePurchase(mContext.getApplicationContext(), option, requestCallback);
        }catch (Exception e){
            callback.onResult(JoypleResult.GetFailResult(-611, e.getMessage()));
        }
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent intent) {
        // Always false; purchase results reach this class through library callbacks, not activity
        // results.
        return false;
    }

    /**
     * No lifecycle work is needed for the library.
     */
    @Override
    public void onResume() {
    }

    /**
     * No lifecycle work is needed for the library.
     */
    @Override
    public void onPause() {
    }
}
