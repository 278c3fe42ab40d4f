/*
 * Connects the shared IIabService billing interface to an IapPlugin-based store. The constructor
 * reads an app id and an API version from config, and billing is enabled only when that version
 * equals the client's. Item queries, purchases and consumes each run startIabService first; it
 * asks for the RECEIVE_SMS permission and creates the static plugin on the UI thread. Each
 * operation then sends either a payment request or a JSON command through the plugin, and maps
 * callback codes into IabResult values. Command outcomes go to the static mQueryInventoryListener,
 * which only queryItemDetails assigns, and fields such as mProductIds and consumePurchase carry
 * data from one call to the next.
 */
package com.galvano.platform.billing.oneStore;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.galvano.android.utils.CryptUtil;
import com.galvano.android.utils.JoypleLogger;
import com.galvano.platform.Galvano;
import com.galvano.platform.billing.IIabCallback;
import com.galvano.platform.billing.IIabService;
import com.galvano.platform.billing.IabInventory;
import com.galvano.platform.billing.IabPurchase;
import com.galvano.platform.billing.IabResult;
import com.galvano.platform.billing.IabSkuDetails;
import com.galvano.platform.billing.JoypleInAppItem;
import com.galvano.platform.billing.oneStore.helper.CommandBuilder;
import com.galvano.platform.billing.oneStore.helper.ConverterFactory;
import com.galvano.platform.billing.oneStore.helper.ParamsBuilder;
import com.galvano.platform.billing.oneStore.pdu.Command;
import com.galvano.platform.billing.oneStore.pdu.Response;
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

public class OneStoreIabService_v4 implements IIabService
{
    private static final String TAG = "[OneStoreIabService_v4] ";

    /**
     * Result code that both response handlers treat as success, compared with equals against
     * res.result.code.
     */
    private final String RESPONSE_SUCCESS_CODE = "0000";

    private final Activity mActivity;
    /**
     * Static, so the plugin is shared by every instance of this service; isIabServiceInitialized
     * reports on it, and stopIabService exits and clears it for all instances.
     */
    private static IapPlugin mIapPlugin;

    private String mRequestId;
    /**
     * Per-instance flag, unlike the static plugin, so a newly built service starts at false and
     * creates a new plugin on its first start even if another instance already made one.
     */
    private boolean sInitialized;
    /**
     * Product ids handed to the CommandBuilder for purchase history, property changes and
     * purchasability checks; queryItemDetails and consume overwrite it, while request_product_info
     * does not read it.
     */
    private String[] mProductIds;
    private final String mAppId;
    /**
     * Set once in the constructor; when false, startIabService fails at once with code 3 and never
     * asks for permission.
     */
    private boolean billingEnable;
    /**
     * Filled only when a change_product_properties response succeeds; consume hands it to its
     * listener.
     */
    private IabPurchase consumePurchase;

    private CommandBuilder mBuilder = new CommandBuilder();

    /**
     * These strings are compared directly in onestoreSendCommand, while makeCommandRequestParams
     * matches against the Command enum's method() values instead.
     */
    private final String COMMAND_METHOD_REQUEST_PRODUCT_INFO        = "request_product_info";
    private final String COMMAND_METHOD_REQUEST_PURCHASE_HISTORY    = "request_purchase_history";
    private final String COMMAND_METHOD_CHANGE_PRODUCT_PROPERTIES   = "change_product_properties";
    private final String COMMAND_METHOD_CHECK_PURCHASABILITY        = "check_purchasability";

    /**
     * The action text matters only to change_product_properties; other commands ignore it.
     */
    private final String COMMAND_ACTION_CANCEL_SUBSCRIPTION         = "cancel_subscription";
    private final String COMMAND_ACTION_SUBTRACT_POINTS             = "subtract_points";

    /**
     * Last command code after mapping, written from plugin callbacks and from the synchronous
     * failure checks in onestoreSendCommand.
     */
    private int sendCommandResCode;
    private String sendCommandResMsg;
    private int sendPaymentResCode;
    private String sendPaymentResMsg;
    private IabPurchase paymentPurchase;
    /**
     * Static, so every command's success or failure, including the one consume sends, goes to
     * whichever listener queryItemDetails stored last.
     */
    private static IIabCallback.OnQueryInventoryListener mQueryInventoryListener;
    /**
     * Rebuilt on each successful product info response and kept until then; while it is still
     * null, a successful command other than change_product_properties reports -2000.
     */
    private IabInventory iabInventory;

    /**
     * optString returns an empty string for a missing key, so absent config values reach
     * decryption and parsing instead of throwing here.
     */
    public OneStoreIabService_v4(Activity activity, JSONObject config, int clientApiVersion)
    {
        this.mActivity = activity;

        String strXORtAppId, strApiVersion;
        String strDecryptTAppId, strDecryptApiVersion;

        strXORtAppId = config.optString("appid");
        strApiVersion = config.optString("api_version");

        JoypleLogger.d(TAG + "XORtAppId : " +strXORtAppId + ", XORtApiVersion : " + strApiVersion);

        // Raw values are preset so that if decryption throws, the undecrypted strings are used; if
        // only the second call throws, the app id stays decrypted.
        strDecryptTAppId  = strXORtAppId;
        strDecryptApiVersion = strApiVersion;

        try
        {
            strDecryptTAppId  = CryptUtil.deCrypt(strXORtAppId, Galvano.getClientSecret());
            strDecryptApiVersion = CryptUtil.deCrypt(strApiVersion,Galvano.getClientSecret());

        }catch (Exception e)
        {
            JoypleLogger.d(TAG + "exception: " + e);
        }

        JoypleLogger.d(TAG+" decryptTAppId : " + strDecryptTAppId + ", decryptApiVersion :" + strDecryptApiVersion + ", clientApiVersion : " + clientApiVersion);

        mAppId  = strDecryptTAppId;
        // Integer.parseInt throws NumberFormatException when the decrypted version is not an
        // integer, and that escapes the constructor.
        int decryptApiVersion = Integer.parseInt(strDecryptApiVersion);
        // Example: the version decrypts to "4" and clientApiVersion is 4, so billing is enabled;
        // with a clientApiVersion of 5 it is disabled.
        billingEnable = decryptApiVersion == clientApiVersion;
    }

    @Override
    public boolean isIabServiceInitialized()
    {
        JoypleLogger.d(TAG+"isIabServiceInitialized : "+(mIapPlugin != null));
        // Reads the static plugin, so this is true if any instance created it and no
        // stopIabService has cleared it since.
        return (mIapPlugin != null);
    }

    @Override
    public void startIabService(final IIabCallback.OnInitListener initListener)
    {
        JoypleLogger.d(TAG + " : startIabService : sInitialized : " + sInitialized);

        // Checked before the permission request, so a version mismatch never shows a permission
        // prompt.
        if(!billingEnable){
            initListener.fail(new IabResult(3, "API Version data do not match."));
            return;
        }


        // The outcome comes back through the callback, and each branch calls initListener once:
        // success, plugin failure (6) or permission denied (14).
        JoyplePermissionHelper.RequestPermission(mActivity, Manifest.permission.RECEIVE_SMS, new IPermissionCallback() {
            @Override
            public void callback(PermissionStatus status, RuntimePermissions[] permissions, JoyplePermissionException e) {

                if(status == PermissionStatus.USER_ALLOWED)
                {
                    // 기존 mIapPlugin 객체가 존재한다면 재활용한다. (중복 생성 방지)
                    if (sInitialized) {
                        // An already-started instance reports success at once without switching to
                        // the UI thread and reuses the static plugin.
                        initListener.success(new IabResult(0, "", mActivity));
                        return;
                    }

                    // The plugin is created inside runOnUiThread, so on this path success or
                    // failure reaches the listener from the UI thread.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // 원스토어용 mIapPlugin 객체 생성
                            mIapPlugin = IapPlugin.getPlugin(mActivity, getIabPluginMode());
                            JoypleLogger.d(TAG + "startIabService : mIapPlugin : " + mIapPlugin);
                            // mIapPlugin 객체가 valid한지 체크
                            if (mIapPlugin == null) {
                                initListener.fail(new IabResult(6, "BILLING_RESPONSE_RESULT_ERROR", mActivity));
                                // Resetting the flag lets a later call try to create the plugin
                                // again.
                                sInitialized = false;
                                return;
                            }

                            initListener.success(new IabResult(0, "", mActivity));
                            // The flag is set only after success returns, so a startIabService
                            // call made inside that success callback still sees false and creates
                            // another plugin.
                            sInitialized = true;

                        }
                    });
                }else{
                    JoypleLogger.d(TAG + "ONE Store required SMS_PERMISSION. But user denied permission");
                    // The failure is reported before the toast is posted, so callers learn of the
                    // denial regardless of the UI.
                    initListener.fail(new IabResult(14, "BILLING_RESPONSE_RESULT_RECEIVE_SMS_PERMISSION_DENIED", mActivity));


                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The Korean message tells the user that SMS receive permission is
                            // required for store payments.
                            Toast.makeText(mActivity, "One Store 결제 서비스를 위해 휴대폰 SMS 수신 권한이 반드시 필요합니다.", Toast.LENGTH_LONG).show();
                        }
                    });
                }


            }
        });

    }

    @Override
    public void stopIabService()
    {
        JoypleLogger.d(TAG + "stopIabService : sInitialized : " + sInitialized);

        // mIapPlugin 객체 해제
        if (mIapPlugin != null)
        {
            // exit is called before the reference is nulled; because the field is static, this
            // stops billing for every instance, and the next start must create the plugin again.
            mIapPlugin.exit();
            mIapPlugin = null;
        }
        sInitialized = false;
    }

    @Override
    public void queryPurchases(IIabCallback.OnQueryInventoryListener listener)
    {
        // Always answers with an empty inventory at once and never contacts the plugin, so no
        // owned purchases are reported here.
        listener.success(new IabInventory());
    }

    @Override
    public void queryItemDetails(boolean refresh, final List<String> productIds, final IIabCallback.OnQueryInventoryListener queryInventoryListener)
    {
        startIabService(new IIabCallback.OnInitListener() {
            @Override
            public void success(IabResult result)
            {
                // Stored before the command is sent, so both the synchronous failure checks and
                // the later plugin callbacks in onestoreSendCommand reach this listener.
                mQueryInventoryListener = queryInventoryListener;

                JoypleLogger.d(TAG + "queryInventoryAsync success : IabResult :" + result);

                // The ids are copied into the shared array for later commands; the product info
                // request itself sends only mAppId, so the resulting inventory is not narrowed to
                // these ids.
                int size = productIds.size();
                mProductIds = new String[size];
                for (int i = 0; i < size; i++) {
                    mProductIds[i] = productIds.get(i);
                }

                JoypleLogger.d(TAG + " queryInventoryAsync success : mProductIds :" + mProductIds);

                onestoreSendCommand(COMMAND_METHOD_REQUEST_PRODUCT_INFO, "");
            }

            @Override
            public void fail(IabResult result)
            {
                JoypleLogger.d(TAG + "queryInventoryAsync fail : IabResult :" + result);
                // The init failure's own result is replaced by a fixed code 3, so a permission
                // denial (14) reaches the caller as 3.
                queryInventoryListener.fail(new IabResult(3, "BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE", mActivity));
            }
        });
    }

    @Override
    public void launchPurchaseFlow(Activity activity, final JoypleInAppItem item, final String extraData, final JSONObject extras, final IIabCallback.OnPurchaseListener purChasesListener)
    {
        // Only the product id, item type and extraData are passed on; extraData later becomes the
        // payment's tid.
        launchPurchaseFlow(item.getProductId(), item.getItemType(), purChasesListener, extraData);
    }

    @Override
    public void consume(final List<IabPurchase> skus, final IIabCallback.OnConsumeListener consumeListener)
    {
        // After a successful start, the purchases' product ids replace mProductIds and a
        // subtract_points command is sent.
        startIabService(new IIabCallback.OnInitListener() {
            @Override
            public void success(IabResult result)
            {
                JoypleLogger.d(TAG + " consume success : IabResult :" + result);

                int size = skus.size();
                mProductIds = new String[size];
                for (int i = 0; i < size; i++) {
                    mProductIds[i] = skus.get(i).getProductId();
                }

                JoypleLogger.d(TAG + " consume success : mProductIds :" + mProductIds);
                onestoreSendCommand(COMMAND_METHOD_CHANGE_PRODUCT_PROPERTIES, COMMAND_ACTION_SUBTRACT_POINTS);

                // The listener is called right after the command is sent, with consumePurchase as
                // it stands at that moment; the field is set only when a change_product_properties
                // response arrives.
                ArrayList<IabPurchase> consumePurchases = new ArrayList<IabPurchase>();
                consumePurchases.add(consumePurchase);

                ArrayList<IabResult> consumeResults = new ArrayList<IabResult>();
                // This is the start result (code 0 on success), not the outcome of the
                // subtract_points command.
                consumeResults.add(result);

                consumeListener.OnConsumeFinishedListener(consumePurchases, consumeResults);
            }

            @Override
            public void fail(IabResult result)
            {
                JoypleLogger.d(TAG + " consume fail : IabResult :" + result);

                ArrayList<IabResult> consumeResults = new ArrayList<IabResult>();
                consumeResults.add(result);

                // On start failure the purchase list passed to the listener is null and the result
                // list holds only the failure.
                consumeListener.OnConsumeFinishedListener(null, consumeResults);
            }
        });
    }

    public void consume(IabPurchase skus)
    {

    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Returns false for every request; plugin results arrive through RequestCallback instead
        // of activity results.
        return false;
    }

    @Override
    public void onPause()
    {

    }

    @Override
    public void onResume()
    {

    }

    /**
     * The mode string comes from Galvano's release flag and is passed to IapPlugin.getPlugin when
     * the plugin is created.
     */
    private String getIabPluginMode()
    {
        String mode;

        if (Galvano.getInstance().isOneStoreIapReleaseMode())
        {
            mode = "release";
        }
        else
        {
            mode = "development";
        }
        return mode;
    }

    private void launchPurchaseFlow(final String sku, final String itemType, final IIabCallback.OnPurchaseListener purChasesListener, final String extraData)
    {
        JoypleLogger.d(TAG + "launchPurchaseFlow sku =" + sku);
        JoypleLogger.d(TAG + "launchPurchaseFlow extraData =" + extraData);

        startIabService(new IIabCallback.OnInitListener() {
            @Override
            public void success(IabResult result)
            {
                // The payment is sent from the start success callback, so the static plugin has
                // been created by then.
                onestoreSendPayment(sku, itemType, extraData, result, purChasesListener);
                // The logged code is whatever an earlier response stored, because this payment's
                // response has not arrived yet.
                JoypleLogger.d(TAG + "launchPurchaseFlow sendPaymentResCode =" + sendPaymentResCode);
            }

            @Override
            public void fail(IabResult result)
            {
                // Any start failure, including a version mismatch or a denied permission, reaches
                // the purchase listener as code 3.
                purChasesListener.fail(new IabResult(3, "BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE", mActivity));
            }
        });
    }

    /**
     * Each optional value is written as an empty string when null or empty, so the built params
     * always hold all five keys; for example a null tId yields "tid" set to "".
     */
    private String makePaymentRequestParams(final String sku, final String productName, final String tId, String bpInfo)
    {

        final ParamsBuilder paramsBuilder = new ParamsBuilder();

        paramsBuilder.put("appid", mAppId)
                .put("product_id", sku);

        if (!TextUtils.isEmpty(productName))
        {
            paramsBuilder.put("product_name", productName);
        }
        else
        {
            paramsBuilder.put("product_name", "");
        }

        if (!TextUtils.isEmpty(tId))
        {
            paramsBuilder.put("tid", tId);
        }
        else
        {
            paramsBuilder.put("tid", "");
        }

        if (!TextUtils.isEmpty(bpInfo))
        {
            paramsBuilder.put("bpinfo", bpInfo);
        }
        else
        {
            paramsBuilder.put("bpinfo", "");
        }

        return paramsBuilder.build();
    }

    /**
     * Selects the builder call by method name; action is used only for change_product_properties,
     * and an unknown method returns null. Example: "change_product_properties" with
     * "subtract_points" builds chnageProductProperties(mAppId, "subtract_points", mProductIds).
     */
    private String makeCommandRequestParams(final String method, final String action)
    {
        String requestJsonSting = null;

        if (Command.request_product_info.method().equals(method))
        {
            requestJsonSting = mBuilder.requestProductInfo(mAppId);
        }
        else if (Command.request_purchase_history.method().equals(method))
        {
            requestJsonSting = mBuilder.requestPurchaseHistory(mAppId, mProductIds);
        }
        else if (Command.change_product_properties.method().equals(method))
        {
            requestJsonSting = mBuilder.chnageProductProperties(mAppId, action, mProductIds);
        }
        else if (Command.check_purchasability.method().equals(method))
        {
            requestJsonSting = mBuilder.checkPurchasability(mAppId, mProductIds);
        }

        return requestJsonSting;
    }

    private void onestoreSendPayment(final String sku, final String itemType, final String extraData, final IabResult result, final IIabCallback.OnPurchaseListener purChasesListener)
    {
        // extraData is sent as the tid and comes back as the purchase's last field.
        final PaymentParams params = new PaymentParams.Builder(mAppId, sku).addTid(extraData).build();

        // Reads the static plugin directly, so it relies on a completed start; the returned id
        // only tells whether the request was accepted.
        String requestId = mIapPlugin.sendPaymentRequest(new IapPlugin.RequestCallback()
        {
            public void onResponse(IapResponse response)
            {
                // The payment path needs a positive content length, while the command path accepts
                // any length other than zero.
                if(response != null && response.getContentLength() > 0)
                {
                    // A body that the converter cannot parse comes back as null and is reported as
                    // -2012.
                    Response res = ConverterFactory.getConverter().fromJson(response.getContentToString());

                    if (res == null)
                    {
                        JoypleLogger.d(TAG + " launchPurchaseFlow : invaild response data");
                        purChasesListener.fail(new IabResult(-2012, "ONESTORE_INVAILD_RESPONSE_DATA", mActivity));
                    }
                    else if(res.result.code.equals(RESPONSE_SUCCESS_CODE))
                    {
                        JoypleLogger.d(TAG + " launchPurchaseFlow : response.result.txid : " + res.result.txid);
                        JoypleLogger.d(TAG + " launchPurchaseFlow : response.result.receipt : " + res.result.receipt);

                        // The purchase is built from the first product entry, so a success
                        // response must carry at least one product.
                        paymentPurchase = new IabPurchase (res.result.product.get(0).kind, res.result.product.get(0).id, res.identifier, res.result.txid, res.result.receipt, extraData);
                        JoypleLogger.d(TAG + " onestoreSendPayment onResponse: sendPaymentResCode : " + sendPaymentResCode);
                        purChasesListener.success(paymentPurchase);
                    }
                    else
                    {
                        JoypleLogger.d(TAG + " launchPurchaseFlow : response.result.code : " + res.result.code);
                        // The store's code is parsed as an integer; a non-numeric code would throw
                        // inside this callback.
                        sendPaymentResCode = Integer.parseInt(res.result.code);
                        sendPaymentResMsg = res.result.message;
                        // Example: store code 9100 is reported as 1, and any other failure code
                        // such as 9999 is passed through unchanged.
                        if(sendPaymentResCode == 9100){
                            sendPaymentResCode = 1;
                        }
                        purChasesListener.fail(new IabResult(sendPaymentResCode, sendPaymentResMsg, mActivity));
                    }
                }
                else
                {
                    JoypleLogger.d(TAG + " launchPurchaseFlow : Unusual error case");
                    purChasesListener.fail(new IabResult(-2011, "ONESTORE_UNUSUAL_ERROR_CASE", mActivity));
                }
            }

            public void onError(String identifier, String code, String msg)
            {
                JoypleLogger.d(TAG + " launchPurchaseFlow onError() identifier:" + identifier + " code:" + code + " msg:" + msg);

                // Mapping: -1 to -6 gain 2200 (for example -3 becomes 2197), codes below -6 gain
                // 2000 (-10 becomes 1990), and zero or positive codes stay as they are.
                sendCommandResCode = Integer.parseInt(code);

                if (sendCommandResCode <= -1 && -7 < sendCommandResCode){
                    sendCommandResCode = sendCommandResCode + 2200;
                }
                else if (sendCommandResCode < -6)
                {
                    sendCommandResCode = sendCommandResCode + 2000;
                }

                sendPaymentResMsg = msg;

                // Only raw codes from -4206 to -4001 land in this range after mapping; for example
                // "-3" becomes 2197 and falls to the -2000 branch with the store's message.
                if(-2207 < sendCommandResCode && sendCommandResCode < -2000)
                {
                    purChasesListener.fail(new IabResult(sendPaymentResCode, sendPaymentResMsg, mActivity));
                }
                else
                {
                    purChasesListener.fail(new IabResult(-2000, sendPaymentResMsg, mActivity));
                }
            }
        }, params);

        // A null id means the plugin did not accept the request, reported as -2013; a valid id is
        // only logged and not stored in mRequestId.
        if (requestId == null)
        {
            JoypleLogger.d(TAG + " launchPurchaseFlow Bundle req null");

            // 요청 결과가 valid한지 체크
            purChasesListener.fail(new IabResult(-2013, "ONESTORE_REQUEST_FAILED_BUNDLE_NULL", mActivity));
            return;
        }
        else
        {
            JoypleLogger.d(TAG + " launchPurchaseFlow mRequestId : " + requestId);
        }
    }

    /**
     * Builds the command JSON, sends it, and routes every failure and any inventory result to
     * mQueryInventoryListener; change_product_properties success only updates consumePurchase.
     */
    private void onestoreSendCommand(final String method, final String action)
    {
        String json = makeCommandRequestParams(method, action);
        JoypleLogger.d(TAG + " onestoreSendCommand : json :" + json);

        // The JSON is built before this check, and the failure goes to the static listener, which
        // must already be set.
        if(mIapPlugin == null)
        {
            mQueryInventoryListener.fail(new IabResult(-2000, "ONESTORE_DEFAULT_ERROR(IapPlugin null)", mActivity));
            return;
        }

        Bundle req = mIapPlugin.sendCommandRequest(json , new IapPlugin.RequestCallback() {
            public void onResponse(IapResponse response) {
                if(response != null && response.getContentLength() != 0)
                {
                    Response res = ConverterFactory.getConverter().fromJson(response.getContentToString());

                    if (res == null)
                    {
                        JoypleLogger.d(TAG + " onestoreSendCommand : invaild response data");
                        sendCommandResCode = -2012;

                        mQueryInventoryListener.fail(new IabResult(sendCommandResCode, "ONESTORE_INVAILD_RESPONSE_DATA", mActivity));
                    }
                    else if(res.result.code.equals(RESPONSE_SUCCESS_CODE))
                    {
                        // Only product info responses rebuild the inventory; a product with
                        // validity 0 and kind "consumable" is kept, while one with validity 30 or
                        // kind "subscription" is dropped, and the price is turned into a string.
                        if (method.equals(COMMAND_METHOD_REQUEST_PRODUCT_INFO))
                        {
                            iabInventory = new IabInventory();

                            for (Response.Product product : res.result.product)
                            {
                                if (product.validity == 0 && "consumable".equals(product.kind))
                                {
                                    IabSkuDetails skuDetails = new IabSkuDetails(product.type, product.id, product.name, product.kind,  product.price + "", product.validity);
                                    iabInventory.addSkuDetails(skuDetails);
                                }
                            }
                        }
                        else if(method.equals(COMMAND_METHOD_CHANGE_PRODUCT_PROPERTIES))
                        {
                            // The first product of the response is stored for consume, and return
                            // skips the listener, so this command never reports its own success.
                            consumePurchase = new IabPurchase (res.result.product.get(0).kind, res.result.product.get(0).id, "", "", "", "");
                            return;
                        }

                        // The stored success code is 1, not the store's "0000".
                        sendCommandResCode = 1;
                        sendCommandResMsg = res.result.message;


                        // The inventory may come from this response or an earlier product info
                        // response, so a purchase history or purchasability success reports the
                        // last inventory built.
                        if (iabInventory == null) {
                            // 데이타가 없는 경우인지 체크
                            mQueryInventoryListener.fail(new IabResult(-2000, "ONESTORE_DEFAULT_ERROR", mActivity));
                        } else {
                            JoypleLogger.d(TAG + " onestoreSendCommand queryInventoryAsync success : sendCommandResCode :" + sendCommandResCode);
                            JoypleLogger.d(TAG + " onestoreSendCommand success json data ::" + response.getContentToString());

                            mQueryInventoryListener.success(iabInventory);
                        }
                    }
                    else
                    {
                        JoypleLogger.d( TAG + " onestoreSendCommand : response.result.code : " + res.result.code);
                        // A non-numeric store code would throw here instead of reaching the
                        // listener.
                        sendCommandResCode = Integer.parseInt(res.result.code);
                        sendCommandResMsg = res.result.message;

                        mQueryInventoryListener.fail(new IabResult(sendCommandResCode, sendCommandResMsg, mActivity));
                    }
                }
                else
                {
                    JoypleLogger.d(TAG + " launchPurchaseFlow : Unusual error case");
                    sendCommandResCode = -2011;
                    mQueryInventoryListener.fail(new IabResult(sendCommandResCode, "ONESTORE_UNUSUAL_ERROR_CASE", mActivity));
                }
            }

            public void onError(String identifier, String code, String msg) {
                JoypleLogger.d(TAG + " onestoreSendCommand : error : onError() identifier:" + identifier + " code:" + code + " msg:" + msg);

                // Unlike the payment path, every code outside -1 to -6 gains 2000, including zero
                // and positive codes; for example "-3" becomes 2197, "0" becomes 2000 and "-11"
                // becomes 1989.
                sendCommandResCode = Integer.parseInt(code);

                if (sendCommandResCode <= -1 && -7 < sendCommandResCode){
                    sendCommandResCode = sendCommandResCode + 2200;
                }
                else
                {
                    sendCommandResCode = sendCommandResCode + 2000;
                }

                sendCommandResMsg = msg;

                // These named branches match only raw codes -4011 to -4014; for example "-4012"
                // plus 2000 gives -2012 and reports ONESTORE_INVAILD_RESPONSE_DATA.
                if(sendCommandResCode == -2011){
                    mQueryInventoryListener.fail(new IabResult(sendCommandResCode, "ONESTORE_UNUSUAL_ERROR_CASE", mActivity));
                }
                else if(sendCommandResCode == -2012){
                    mQueryInventoryListener.fail(new IabResult(sendCommandResCode, "ONESTORE_INVAILD_RESPONSE_DATA", mActivity));
                }
                else if(sendCommandResCode == -2013){
                    mQueryInventoryListener.fail(new IabResult(sendCommandResCode, "ONESTORE_REQUEST_FAILED_BUNDLE_NULL", mActivity));
                }
                else if(sendCommandResCode == -2014){
                    mQueryInventoryListener.fail(new IabResult(sendCommandResCode, "ONESTORE_REQUEST_FAILED_REQUEST_ID_NULL", mActivity));
                }
                else{
                    mQueryInventoryListener.fail(new IabResult(sendCommandResCode, sendCommandResMsg, mActivity));
                }
            }
        });

        // A null bundle means the command was not accepted, reported as -2013 before any callback.
        if (req == null)
        {
            JoypleLogger.d(TAG + " onestoreSendCommand : req == null");
            sendCommandResCode = -2013;
            // req 객체가 valid한지 체크
            mQueryInventoryListener.fail(new IabResult(sendCommandResCode, "ONESTORE_REQUEST_FAILED_BUNDLE_NULL", mActivity));
            return;
        }
        else
        {
            // 커맨드 호출 성공 시 반환되는 request id 문자열을 로컬 변수로 저장
            String requestId = req.getString("req.id");

            // A missing or empty "req.id" value is reported as -2014; otherwise the id,
            // "req.rescode" and "req.resmsg" are only logged.
            if (requestId != null && requestId.length() != 0) {
                JoypleLogger.d(TAG + " onestoreSendCommand : mRequestId :" + requestId);
                JoypleLogger.d(TAG + " onestoreSendCommand : resCodeStr :" + req.get("req.rescode"));
                JoypleLogger.d(TAG + " onestoreSendCommand : ResMsg :" + req.getString("req.resmsg"));
            } else {
                JoypleLogger.d(TAG + " onestoreSendCommand : id null");
                sendCommandResCode = -2014;
                mQueryInventoryListener.fail(new IabResult(sendCommandResCode, "ONESTORE_REQUEST_FAILED_REQUEST_ID_NULL", mActivity));
                return;
            }
        }
    }

}
