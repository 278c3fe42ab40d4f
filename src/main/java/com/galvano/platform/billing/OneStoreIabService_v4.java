/*
 * Adapts the store's IapPlugin billing library to the IIabService interface used by the rest of
 * the billing layer. The constructor decrypts the app id and server API version from marketInfo,
 * and it enables billing only when that version equals the client version. Queries, purchases and
 * consumes each first run startIabService, which asks for the RECEIVE_SMS permission and creates
 * the plugin once. Each then sends either a payment request or a command request. Command results
 * are parsed into IabInventory or IabPurchase objects and reported through the listener last
 * stored by queryInventoryAsync, while payment results go to the purchase listener passed in.
 */
package com.galvano.platform.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.galvano.android.utils.CryptUtil;
import com.galvano.android.utils.JoypleLogger;
import com.galvano.platform.Galvano;
import com.galvano.platform.billing.tstoreutil.helper.CommandBuilder;
import com.galvano.platform.billing.tstoreutil.helper.ConverterFactory;
import com.galvano.platform.billing.tstoreutil.helper.ParamsBuilder;
import com.galvano.platform.billing.tstoreutil.pdu.Command;
import com.galvano.platform.billing.tstoreutil.pdu.Response;
import com.galvano.platform.permission.IPermissionCallback;
import com.galvano.platform.permission.JoyplePermissionException;
import com.galvano.platform.permission.JoyplePermissionHelper;
import com.galvano.platform.permission.PermissionStatus;
import com.galvano.platform.permission.RuntimePermissions;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;
import com.skplanet.dodo.helper.PaymentParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Instances share the plugin and the inventory listener through static fields, so a second
 * instance sees the plugin created by the first, while sInitialized belongs to each instance.
 */
class OneStoreIabService_v4 implements IIabService {
    private static final String TAG = "[OneStoreIabService_v4] ";

    /**
     * Non-null only between a successful plugin creation in startIabService and stopIabService;
     * isIabServiceInitialized reports exactly this.
     */
    private static IapPlugin mIapPlugin;	// plugin 객체
    private IabInventory iabInventory;
    /**
     * Static and overwritten by each queryInventoryAsync whose initialization succeeds; every
     * outcome of onestoreSendCommand, including failures of consume commands, is delivered here.
     */
    private static IIabCallback.OnQueryInventoryListener mQueryInventoryListener;

    /**
     * Built from the first product of a successful payment response and handed to the purchase
     * listener.
     */
    private IabPurchase paymentPurchase;

    /**
     * Set only when a change_product_properties command succeeds, from the first product in that
     * response.
     */
    private IabPurchase consumePurchase;

    /**
     * Last mapped error or status code of a command; the payment onError path also writes it.
     */
    private int sendCommandResCode;
    private String sendCommandResMsg;

    private int sendPaymentResCode;
    private String sendPaymentResMsg;

    private final String RESPONSE_SUCCESS_CODE = "0000";

    /**
     * Lets startIabService answer success at once on later calls without creating another plugin;
     * cleared by stopIabService or by a failed plugin creation.
     */
    private boolean sInitialized;
    private final String mAppId;

    private String mRequestId;
    private CommandBuilder mBuilder = new CommandBuilder();
    /**
     * Product ids for the next command request, copied from the caller's list by
     * queryInventoryAsync or consume.
     */
    private String[] mProductIds;

    /**
     * Compared against the method name in the command response handler to decide whether the
     * response fills an inventory or a consumed purchase.
     */
    private final String COMMAND_METHOD_REQUEST_PRODUCT_INFO = "request_product_info";
    private final String COMMAND_METHOD_REQUEST_PURCHASE_HISTORY = "request_purchase_history";
    private final String COMMAND_METHOD_CHANGE_PRODUCT_PROPERTIES = "change_product_properties";
    private final String COMMAND_METHOD_CHECK_PURCHASABILITY = "check_purchasability";

    private final String COMMAND_ACTION_CANCEL_SUBSCRIPTION = "cancel_subscription";
    private final String COMMAND_ACTION_SUBTRACT_POINTS = "subtract_points";


    private final Activity mActivity;
    private boolean billingEnable;

    /**
     * marketInfo must hold "appid" and "api_version"; both are decrypted with the client secret
     * before use.
     */
    OneStoreIabService_v4(final Activity activity, JSONObject marketInfo, int oneStoreClientApiVersion) {
        this.mActivity = activity;

        {
            String oneStoreAppId;
            String oneStoreServerApiVersion = "";

            // optString returns "" for a missing key, so a missing version reaches parseInt below
            // as an empty string.
            oneStoreAppId = marketInfo.optString("appid");
            oneStoreServerApiVersion = marketInfo.optString("api_version");

            JoypleLogger.d(TAG+"XORtAppId : "+oneStoreAppId+", XORtApiVersion : "+oneStoreServerApiVersion);
            // If decryption throws, the exception is only logged and the raw values from
            // marketInfo are kept; if the app id line succeeds and the version line throws, the
            // app id is decrypted and the version is not.
            try {
                oneStoreAppId = CryptUtil.deCrypt(oneStoreAppId, Galvano.getClientSecret());
                oneStoreServerApiVersion = CryptUtil.deCrypt(oneStoreServerApiVersion, Galvano.getClientSecret());
            } catch (Exception e) {
                JoypleLogger.d(TAG + "exception: " + e);
            }
            JoypleLogger.d(TAG + " decryptTAppId : " + oneStoreAppId + ", decryptApiVersion :" + oneStoreServerApiVersion + ", clientApiVersion : " + oneStoreClientApiVersion);
            mAppId = oneStoreAppId;
            // parseInt throws NumberFormatException when the version is not an integer, which
            // aborts construction; otherwise, for example, server "4" with client 4 enables
            // billing and server "3" with client 4 disables it.
            billingEnable = Integer.parseInt(oneStoreServerApiVersion) == oneStoreClientApiVersion;
        }
    }

        /**
         * Judged only by the static plugin, so it can be true for this instance even while its
         * sInitialized is false.
         */
        @Override
    public boolean isIabServiceInitialized() {
        JoypleLogger.d(TAG + "isIabServiceInitialized : " + (mIapPlugin != null));
        return mIapPlugin != null;
    }

    /**
     * Gate for queries, purchases and consumes. With billing disabled it fails with code 3 without
     * asking for permission. Otherwise it requests RECEIVE_SMS on each call and continues only on
     * USER_ALLOWED. Any other permission status fails with code 14 and shows a long toast on the
     * UI thread.
     */
    @Override
    public void startIabService(final IIabCallback.OnInitListener initListener) {

        JoypleLogger.d(TAG + " : startIabService : sInitialized : " + sInitialized);
        if(!billingEnable) {
            initListener.fail(new IabResult(3, "API Version data do not match."));
        } else {
            JoyplePermissionHelper.RequestPermission(mActivity, "android.permission.RECEIVE_SMS",
                    new IPermissionCallback() {
                        @Override
                        public void callback(PermissionStatus permissionStatus, RuntimePermissions[] runtimePermissionses, JoyplePermissionException e) {
                            if (permissionStatus == PermissionStatus.USER_ALLOWED) {
                                    // Shortcut path: no plugin is created and success with code 0
                                    // is reported on the permission callback's thread.
                                    if (sInitialized == true) {
                                        initListener.success(new IabResult(0, "", mActivity));
                                        return;
                                    }

                                    // The plugin is obtained on the UI thread, so a success
                                    // delivered from here runs there, while the shortcut above
                                    // does not switch threads.
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mIapPlugin = IapPlugin.getPlugin(mActivity, getIabPluginMode());
                                            JoypleLogger.d(TAG + "startIabService : mIapPlugin : " + mIapPlugin);

                                            // The flag follows the plugin result, so the next call
                                            // retries creation after a null plugin.
                                            if(mIapPlugin == null){
                                                initListener.fail(new IabResult(6, "BILLING_RESPONSE_RESULT_ERROR", mActivity));
                                                sInitialized = false;
                                            }else{
                                                initListener.success(new IabResult(0, "", mActivity));
                                                sInitialized = true;
                                            }
                                        }
                                    });
                            } else {
                                    // Any status other than USER_ALLOWED lands here, not only an
                                    // explicit denial.
                                    JoypleLogger.d(TAG + "ONE Store required SMS_PERMISSION. But user denied permission");
                                    initListener.fail(new IabResult(14, "BILLING_RESPONSE_RESULT_RECEIVE_SMS_PERMISSION_DENIED", mActivity));
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(mActivity, "One Store 결제 서비스를 위해 휴대폰 SMS 수신 권한이 반드시 필요합니다.", Toast.LENGTH_LONG).show();
                                        }
                                    });
                            }
                        }
                    });
        }
    }

    /**
     * Exits and drops the shared plugin; because the field is static, this also ends billing for
     * every other instance.
     */
    @Override
    public void stopIabService() {
        JoypleLogger.d(TAG + "stopIabService : sInitialized : " + sInitialized);
        if (mIapPlugin != null) {
            mIapPlugin.exit();
            mIapPlugin = null;
        }
        // Reset even when no plugin existed, so the next start creates a new one.
        sInitialized = false;
    }

    /**
     * iab inventory 정보를 조회 한다.
     * @param querySkuDetails sku detail 정보를 조회 할 것인지
     * @param moreSkus  사용자 요청 dk list
     * @param queryInventoryListener 결과 callback
     */
    @Override
    public void queryInventoryAsync(boolean querySkuDetails, final List<String> moreSkus, final IIabCallback.OnQueryInventoryListener queryInventoryListener) {
        // A null list returns without calling the listener at all.
        if(moreSkus == null)
            return;

        startIabService(new IIabCallback.OnInitListener() {
            @Override
            public void success(IabResult result) {
                // Stored only after initialization succeeds, so an init failure reports through
                // the passed listener and leaves the previously stored listener in place.
                mQueryInventoryListener = queryInventoryListener;
                JoypleLogger.d(TAG+"queryInventoryAsync success : IabResult :" + result);
                // Ids are copied in list order and an empty list yields an empty array; the
                // product info request below is built from the app id alone.
                int size = moreSkus.size();
                mProductIds = new String[size];
                for(int i = 0; i < size; i++) {
                    mProductIds[i] = moreSkus.get(i);
                }
                JoypleLogger.d(TAG + " queryInventoryAsync success : mProductIds :" + mProductIds);
                // Results arrive asynchronously in onestoreSendCommand's callback, which calls
                // success with the filtered inventory or fail with a mapped code.
                onestoreSendCommand(COMMAND_METHOD_REQUEST_PRODUCT_INFO, "");
            }

            @Override
            public void fail(IabResult result) {
                JoypleLogger.d(TAG+"queryInventoryAsync fail : IabResult :" + result);
                // Whatever the init failure code was (3 or 14), the query listener sees code 3.
                queryInventoryListener.fail(new IabResult(3, "BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE", mActivity));
            }
        });
    }

    /**
     * extraData must not be null. Only the part before the first '#' is sent: "order42#meta" sends
     * "order42", "#meta" sends "", and a string without '#' is sent whole.
     */
    @Override
    public void launchPurchaseFlow(final Activity activity, final JoypleInAppItem itemInfo, final String extraData, final IIabCallback.OnPurchaseListener purChasesListener) {
        String[] purchaseData = extraData.split("#");
        launchPurchaseFlow(itemInfo.getProductId(), itemInfo.getItemType(), purChasesListener, purchaseData[0]);
    }

    /**
     * Initializes first, then sends the payment; on init failure the purchase listener gets code
     * 3.
     */
    private void launchPurchaseFlow(final String sku, final String itemType, final IIabCallback.OnPurchaseListener purChasesListener, final String extraData) {

        JoypleLogger.d(TAG + "launchPurchaseFlow sku =" + sku);
        JoypleLogger.d(TAG + "launchPurchaseFlow extraData =" + extraData);

        startIabService(new IIabCallback.OnInitListener() {
            @Override
            public void success(IabResult result) {
                // The payment is asynchronous, so the code logged right after holds the value left
                // by an earlier failed payment, not this one.
                onestoreSendPayment(sku, itemType, extraData, result, purChasesListener);
                JoypleLogger.d(TAG + "launchPurchaseFlow sendPaymentResCode =" + sendPaymentResCode);

            }

            @Override
            public void fail(IabResult result) {
                purChasesListener.fail(new IabResult(3, "BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE", mActivity));
            }
        });
    }

    /**
     * Returns false for every request; purchase results in this class arrive through the plugin's
     * RequestCallback instead.
     */
    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void consume(IabPurchase itemInfo) {
    }

        /**
         * Sends a change_product_properties command with action subtract_points for the given
         * product ids. The consume listener is called right after the command is sent, with a
         * one-element list holding consumePurchase as currently held and a list with the init
         * result. On init failure it gets a null purchase list and the failure result.
         */
        @Override
    public void consume(final List<IabPurchase> skus, final IIabCallback.OnConsumeListener consumeListener) {
        startIabService(new IIabCallback.OnInitListener() {
            @Override
            public void success(IabResult result) {
                JoypleLogger.d(TAG+" consume success : IabResult :" + result);
                // skus must not be null; each purchase contributes its product id in list order.
                int size = skus.size();
                mProductIds = new String[size];
                for(int i = 0; i < size; i++) {
                    mProductIds[i] = skus.get(i).getProductId();
                }
                JoypleLogger.d(TAG + " consume success : mProductIds :" + mProductIds);
                onestoreSendCommand(COMMAND_METHOD_CHANGE_PRODUCT_PROPERTIES, COMMAND_ACTION_SUBTRACT_POINTS);

                ArrayList<IabPurchase> consumePurchases = new ArrayList<>();
                consumePurchases.add(consumePurchase);
                ArrayList<IabResult> consumeResults = new ArrayList<>();
                consumeResults.add(result);
                //consume 처리
                consumeListener.OnConsumeFinishedListener(consumePurchases, consumeResults);
            }

            @Override
            public void fail(IabResult result) {
                JoypleLogger.d(TAG+" consume fail : IabResult :" + result);
                ArrayList<IabResult> iabResults = new ArrayList<>();
                iabResults.add(result);
                consumeListener.OnConsumeFinishedListener(null, iabResults);
            }
        });
    }

    /**
     * The platform's release flag selects the plugin mode: "release" when set, "development"
     * otherwise.
     */
    private String getIabPluginMode() {
        return (Galvano.isOneStoreIapReleaseMode()) ? "release" : "development";
    }

    /**
     * Builds a payment parameter string from the app id and product id. It puts "" for any null or
     * empty optional value, so product_name, tid and bpinfo each appear in the output.
     */
    private String makePaymentRequestParams(String productId, String productName, String tid, String bpinfo) {
        ParamsBuilder pb = new ParamsBuilder();
        pb.put("appid", mAppId).put("product_id", productId);

        if (!TextUtils.isEmpty(productName))
            pb.put("product_name", productName);
        else
            pb.put("product_name", "");

        if (!TextUtils.isEmpty(tid))
            pb.put("tid", tid);
        else
            pb.put("tid", "");

        if (!TextUtils.isEmpty(bpinfo))
            pb.put("bpinfo", bpinfo);
        else
            pb.put("bpinfo", "");

        return pb.build();
    }

    /**
     * Maps a method name to the matching CommandBuilder request using mAppId and, for all but
     * product info, the current mProductIds; the action is used only by change_product_properties.
     */
    private String makeCommandRequestParams(String mMethodParam, String mActionParam) {
        String commandRequestParams = null;

        if (Command.request_product_info.method().equals(mMethodParam))
            commandRequestParams = mBuilder.requestProductInfo(mAppId);
        else if (Command.request_purchase_history.method().equals(mMethodParam))
            commandRequestParams = mBuilder.requestPurchaseHistory(mAppId, mProductIds);
        else if (Command.change_product_properties.method().equals(mMethodParam))
            commandRequestParams = mBuilder.chnageProductProperties(mAppId, mActionParam, mProductIds);
        else if (Command.check_purchasability.method().equals(mMethodParam))
            commandRequestParams = mBuilder.checkPurchasability(mAppId, mProductIds);

        // Null when the method matches none of the four commands.
        return commandRequestParams;
    }

    /**
     * Sends one payment request for sku with extraData as the tid, and each plugin callback
     * reports exactly one outcome to purChasesListener.
     */
    private void onestoreSendPayment(final String sku, final String itemType, final String extraData, final IabResult result, final IIabCallback.OnPurchaseListener purChasesListener) {

        PaymentParams params = new PaymentParams.Builder(mAppId, sku)
                                                    .addTid(extraData)
                                                    .build();

        // sendPaymentRequest returns a request id at once; the callback below fires later with the
        // outcome.
        String mRequestId = mIapPlugin.sendPaymentRequest(new IapPlugin.RequestCallback() {
            @Override
            public void onResponse(IapResponse data) {
                // An empty or missing body fails with -2011, and a body the converter cannot parse
                // fails with -2012.
                if (data != null && data.getContentLength() > 0) {
                    Response response = ConverterFactory.getConverter().fromJson( data.getContentToString());
                    if (response == null) {
                        JoypleLogger.d(TAG + " launchPurchaseFlow : invaild response data");
                        purChasesListener.fail(new IabResult (-2012, "ONESTORE_INVAILD_RESPONSE_DATA", mActivity));
                    } else {
                        // Success reads only the first product; the purchase carries its kind and
                        // id, the response identifier, txid, receipt and the extraData that was
                        // sent.
                        if (response.result.code.equals("0000")) {
                            JoypleLogger.d(TAG + " launchPurchaseFlow : response.result.txid : " + response.result.txid);
                            JoypleLogger.d(TAG + " launchPurchaseFlow : response.result.receipt : " + response.result.receipt);
                            paymentPurchase = new IabPurchase(response.result.product.get(0).kind, response.result.product.get(0).id, response.identifier
                                                    , response.result.txid, response.result.receipt, extraData);
                            JoypleLogger.d(TAG+" onestoreSendPayment onResponse: sendPaymentResCode : " + sendPaymentResCode);
                            purChasesListener.success(paymentPurchase);
                        }else{
                            JoypleLogger.d(TAG + " launchPurchaseFlow : response.result.code : " + response.result.code);
                            // Non-success codes are parsed as integers, so a non-numeric code
                            // throws here.
                            sendPaymentResCode = Integer.parseInt(response.result.code);
                            sendPaymentResMsg = response.result.message;


                            // 오류코드 9100 은 내부 오류 코드 1 로 변환
                            if(sendPaymentResCode == 9100)
                                sendPaymentResCode = 1;

                            purChasesListener.fail(new IabResult(sendPaymentResCode, sendPaymentResMsg, mActivity));

                        }
                    }
                } else {
                    JoypleLogger.d(TAG + " launchPurchaseFlow : Unusual error case");
                    purChasesListener.fail(new IabResult (-2011, "ONESTORE_UNUSUAL_ERROR_CASE", mActivity));
                }
            }

            @Override
            public void onError(String reqid, String errcode, String errmsg) {
                JoypleLogger.d(TAG+" launchPurchaseFlow onError() identifier:"+reqid+" code:"+errcode+" msg:"+errmsg);
                // Plugin error codes are shifted into this layer's range: -1 to -6 gain 2200 and
                // anything below -6 gains 2000. For example "-3" becomes -2203, "-10" becomes
                // -2010 and "-300" becomes 1700, while non-negative codes stay as they are.
                sendCommandResCode = Integer.parseInt(errcode);

                if (sendCommandResCode <= -1 && -7 < sendCommandResCode)
                    sendCommandResCode += 2200;
                else if (sendCommandResCode < -6)
                    sendCommandResCode += 2000;

                sendPaymentResMsg = errmsg;

                // Codes strictly between -2207 and -2000 pass through unchanged. All others, such
                // as an unshifted 5 or the 1700 from "-300", are reported as -2000 with the
                // plugin's message.
                if (-2207<sendCommandResCode && sendCommandResCode<-2000) {
                    purChasesListener.fail(new IabResult (sendCommandResCode, sendPaymentResMsg, mActivity));
                }else {
                    purChasesListener.fail(new IabResult (-2000, sendPaymentResMsg, mActivity));
                }
            }
        }, params);

        // A null id fails the purchase immediately with -2013.
        if (mRequestId == null) {
            JoypleLogger.d(TAG+" launchPurchaseFlow Bundle req null");
            purChasesListener.fail(new IabResult (-2013, "ONESTORE_REQUEST_FAILED_BUNDLE_NULL", mActivity));
            return;
        } else {
            JoypleLogger.d(TAG + " launchPurchaseFlow mRequestId : " + mRequestId);
        }
    }

    /**
     * Sends one command built from the method and action and routes the outcome through
     * mQueryInventoryListener. Product info fills and returns a fresh inventory, while
     * change_product_properties stores consumePurchase without notifying. Any other successful
     * method reaches the inventory check with the inventory left from earlier. Failures before
     * sending (null plugin, null bundle, empty request id) are reported synchronously.
     */
    private void onestoreSendCommand(final String mMethodParam, final String mActionParam) {

        // Null for an unknown method, and that null is then passed to the plugin as the request.
        final String json = makeCommandRequestParams(mMethodParam, mActionParam);

        JoypleLogger.d(TAG+" onestoreSendCommand : json :" + json);

        // The plugin can be null here if stopIabService ran after initialization succeeded.
        if(mIapPlugin == null){
            mQueryInventoryListener.fail(new IabResult(-2000, "ONESTORE_DEFAULT_ERROR(IapPlugin null)", mActivity));
        }else {
            Bundle req = mIapPlugin.sendCommandRequest(json, new IapPlugin.RequestCallback() {
                @Override
                public void onResponse(IapResponse data) {
                    // A zero content length counts as no data and fails with -2011.
                    if (data != null && data.getContentLength() != 0) {
                        Response response = ConverterFactory.getConverter().fromJson(data.getContentToString());
                        if (response == null) {
                            JoypleLogger.d(TAG + " onestoreSendCommand : invaild response data");
                            sendCommandResCode = -2012;
                            mQueryInventoryListener.fail(new IabResult(sendCommandResCode, "ONESTORE_INVAILD_RESPONSE_DATA", mActivity));
                        } else if (response.result.code.equals(RESPONSE_SUCCESS_CODE)) {

                            // Each product info response replaces the inventory with a new one, so
                            // products from a previous query do not carry over.
                            if (mMethodParam.equals(COMMAND_METHOD_REQUEST_PRODUCT_INFO)) {
                                {
                                    iabInventory = new IabInventory();
                                }
                                for (Response.Product product : response.result.product) {
                                    // Only consumable products with validity 0 are kept; a
                                    // consumable with validity 30 is dropped, and a response with
                                    // no match yields an empty inventory that is still reported as
                                    // success.
                                    if (product.validity == 0 && "consumable".equals(product.kind)) {
                                        IabSkuDetails iabSkuDetails = new IabSkuDetails(product.type, product.id, product.name, product.kind, product.price + "", product.validity);
                                        {
                                            iabInventory.addSkuDetails(iabSkuDetails);
                                        }
                                    }
                                }
                            } else if (mMethodParam.equals(COMMAND_METHOD_CHANGE_PRODUCT_PROPERTIES)){
                                // Returns before the status fields and the listener, so a
                                // successful consume command produces no callback from here.
                                consumePurchase = new IabPurchase(response.result.product.get(0).kind, response.result.product.get(0).id, "", "", "", "");
                                return;
                            }

                            // Success sets the code to 1, not 0.
                            sendCommandResCode = 1;
                            sendCommandResMsg = response.result.message;

                            // Reached for product info, where the inventory was just created, or
                            // for other methods, where it is whatever an earlier query left.
                            if (iabInventory == null) {
                                mQueryInventoryListener.fail(new IabResult(-2000, "ONESTORE_DEFAULT_ERROR", mActivity));
                            } else {
                                JoypleLogger.d(TAG+" onestoreSendCommand queryInventoryAsync success : sendCommandResCode :" + sendCommandResCode);
                                JoypleLogger.d(TAG+" onestoreSendCommand success json data ::" + data.getContentToString());
                                mQueryInventoryListener.success(iabInventory);
                            }
                        } else {
                            JoypleLogger.d(TAG + " onestoreSendCommand : response.result.code : " + response.result.code);
                            // Store result codes are parsed as integers and passed to the listener
                            // with the store's message.
                            sendCommandResCode = Integer.parseInt(response.result.code);
                            sendCommandResMsg = response.result.message;
                            mQueryInventoryListener.fail(new IabResult(sendCommandResCode, sendCommandResMsg, mActivity));
                        }
                    } else {
                        JoypleLogger.d(TAG + " launchPurchaseFlow : Unusual error case");
                        sendCommandResCode = -2011;
                        mQueryInventoryListener.fail(new IabResult(sendCommandResCode, "ONESTORE_UNUSUAL_ERROR_CASE", mActivity));
                    }
                }

                @Override
                public void onError(String reqid, String errcode, String errmsg) {
                    JoypleLogger.d(TAG+" onestoreSendCommand : error : onError() identifier:"+reqid+" code:"+errcode+" msg:"+errmsg);
                    // Unlike the payment path, every code outside -1 to -6 gains 2000 here: "-11"
                    // becomes -2011 and "5" becomes 2005.
                    sendCommandResCode = Integer.parseInt(errcode);

                    if (sendCommandResCode <= -1 && -7 < sendCommandResCode)
                        sendCommandResCode += 2200;
                    else
                        sendCommandResCode += 2000;

                    sendCommandResMsg = errmsg;

                    // Codes equal to this layer's own failures (-2011 to -2014) get the fixed
                    // names used elsewhere, so plugin code "-12" is reported as
                    // ONESTORE_INVAILD_RESPONSE_DATA; every other code carries the plugin's
                    // message.
                    if(sendCommandResCode == -2011)
                        mQueryInventoryListener.fail(new IabResult(sendCommandResCode, "ONESTORE_UNUSUAL_ERROR_CASE", mActivity));
                    else if(sendCommandResCode == -2012)
                        mQueryInventoryListener.fail(new IabResult(sendCommandResCode, "ONESTORE_INVAILD_RESPONSE_DATA", mActivity));
                    else if(sendCommandResCode == -2013)
                        mQueryInventoryListener.fail(new IabResult(sendCommandResCode, "ONESTORE_REQUEST_FAILED_BUNDLE_NULL", mActivity));
                    else if(sendCommandResCode == -2014)
                        mQueryInventoryListener.fail(new IabResult(sendCommandResCode, "ONESTORE_REQUEST_FAILED_REQUEST_ID_NULL", mActivity));
                    else
                        mQueryInventoryListener.fail(new IabResult(sendCommandResCode, sendCommandResMsg, mActivity));
                }
            });

            // A null bundle fails with -2013 and no request id is read.
            if (req == null) {
                JoypleLogger.d(TAG+" onestoreSendCommand : req == null");
                sendCommandResCode = -2013;
                mQueryInventoryListener.fail(new IabResult(sendCommandResCode, "ONESTORE_REQUEST_FAILED_BUNDLE_NULL", mActivity));
                return;
            } else {
                // The bundle's "req.id" must be non-empty; null or "" fails with -2014.
                String mRequestId = req.getString("req.id");
                if (mRequestId == null || mRequestId.length() == 0) {
                    JoypleLogger.d(TAG+" onestoreSendCommand : id null");
                    sendCommandResCode = -2014;
                    mQueryInventoryListener.fail(new IabResult(sendCommandResCode, "ONESTORE_REQUEST_FAILED_REQUEST_ID_NULL", mActivity));
                    return;
                }
                JoypleLogger.d(TAG+" onestoreSendCommand : mRequestId :" + mRequestId);
                JoypleLogger.d(TAG+" onestoreSendCommand : resCodeStr :" + req.get("req.rescode"));
                JoypleLogger.d(TAG+" onestoreSendCommand : ResMsg :" + req.getString("req.resmsg"));
            }
        }
    }
}
