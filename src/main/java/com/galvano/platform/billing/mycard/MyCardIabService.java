/*
 * Adapts the MyCard payment SDK to the billing service interface: initialization, queries,
 * consumption and lifecycle calls finish at once or do nothing, and only a purchase goes through
 * the SDK. launchPurchaseFlow stores the listener, product id, payload and auth code in fields and
 * then starts the SDK's payment screen. handleActivityResult later reads those same fields to
 * build the purchase or failure it reports, so it must follow a launch.
 */
package com.galvano.platform.billing.mycard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.galvano.android.utils.JoypleLogger;
import com.galvano.platform.billing.IIabCallback;
import com.galvano.platform.billing.IIabService;
import com.galvano.platform.billing.IabInventory;
import com.galvano.platform.billing.IabPurchase;
import com.galvano.platform.billing.IabResult;
import com.galvano.platform.billing.JoypleInAppItem;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.mycard.paymentsdk.MyCardSDK;
import tw.com.mycard.paymentsdk.baseLib.Config;

public class MyCardIabService implements IIabService {
    private static final String TAG = "[MyCardIabService] ";

    public static final int REQUEST_CODE_MYCARD_PAYMENT = 9999;

    private String mProductId;
    private String mPaymentKey;
    private String mMyCardAuthCode;
    /**
     * Set once in the constructor and passed to the SDK on every purchase.
     */
    private boolean isSandBoxMode = false;

    /**
     * Replaced on each launch, so a result is always reported to the listener of the most recent
     * launch.
     */
    IIabCallback.OnPurchaseListener mPurchaseListener;

    private Activity mActivity;

    private WeakReference<Context> mContextRef;

    public MyCardIabService(Activity activity, JSONObject keys) {
        mActivity = activity;

        Context context = mActivity.getApplicationContext();
        mContextRef = new WeakReference<Context>(context);

        // A "weburl" containing "dev-mycard" selects sandbox mode; a missing key gives optString's
        // empty string, so production mode is kept.
        if (keys.optString("weburl").contains("dev-mycard")) {
            isSandBoxMode = true;
        }
    }

    @Override
    public void startIabService(IIabCallback.OnInitListener initListener) {
        // Nothing is connected, so success with code 0 is reported straight away.
        initListener.success(new IabResult(0, "", mContextRef.get()));
    }

    @Override
    public void stopIabService() {

    }


    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }


    @Override
    public boolean isIabServiceInitialized() {
        // Nothing needs setting up, so the service counts as ready from construction.
        return true;
    }


    @Override
    public void queryPurchases(IIabCallback.OnQueryInventoryListener queryListener) {
        // No owned purchases are looked up; the inventory is always empty.
        queryListener.success(new IabInventory());
    }

    @Override
    public void queryItemDetails(boolean reject, List<String> addSkuList, IIabCallback.OnQueryInventoryListener queryListener) {
        // Both reject and the SKU list are ignored and an empty inventory is returned.
        queryListener.success(new IabInventory());
    }


    @Override
    public void launchPurchaseFlow(Activity activity, JoypleInAppItem joypleInAppItem, String devPayload, JSONObject keys, IIabCallback.OnPurchaseListener purchaseListener) {
        mPurchaseListener = purchaseListener;
        mProductId = joypleInAppItem.getProductId();
        mPaymentKey = devPayload;

        // With null keys the auth code from an earlier launch is kept (null on the first launch).
        if (keys != null) {
            mMyCardAuthCode = keys.optString("auth_code");
        }

        // The SDK is built on the activity given to the constructor, and the auth code goes in as
        // the only array element.
        MyCardSDK mycardSdk = new MyCardSDK(mActivity);
        mycardSdk.StartPayActivityForResult(isSandBoxMode, new String[]{mMyCardAuthCode});
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        JoypleLogger.d(TAG + "MY CARD --- handleActivityResult!!!");

        // Any other request code returns false so the caller can route the result elsewhere.
        switch (requestCode) {
            case REQUEST_CODE_MYCARD_PAYMENT:
                // OK
                if (-1 == resultCode) {
                    try {
                        // A missing or malformed result string throws JSONException and is
                        // reported as failure code 4.
                        JSONObject resultObject = new JSONObject(data.getStringExtra(Config.PaySDK_Result));
                        // Both values must match, e.g. returnCode "1" with payResult "0" goes to
                        // the failure branch carrying the SDK's returnMsg.
                        if ("1".equals(resultObject.optString("returnCode")) &&
                                "3".equals(resultObject.optString("payResult"))) {

                            // The purchase combines the raw SDK result with the product id and
                            // auth code saved at launch.
                            IabPurchase purchase = new IabPurchase(resultObject, mProductId, mMyCardAuthCode, 1);
                            mPurchaseListener.success(purchase);

                        } else {

                            mPurchaseListener.fail(new IabResult(6, resultObject.optString("returnMsg"), mActivity));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mPurchaseListener.fail(new IabResult(4, "", mActivity));
                    }
                }

                // CANCEL
                else if (resultCode == 0) {
                    mPurchaseListener.fail(new IabResult(1, "", mActivity));
                }
                JoypleLogger.d("mycardsdksample onActivityResult", "End");

                return true;
        }
        return false;
    }

    @Override
    public void consume(List<IabPurchase> consumeList, IIabCallback.OnConsumeListener consumeListener) {

    }
}
