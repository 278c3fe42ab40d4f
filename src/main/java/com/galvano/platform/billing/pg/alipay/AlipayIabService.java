/*
 * Implements the gateway contract for Alipay app payments. The constructor reads the gateway
 * settings and decrypts the app id and signing key with the client secret. startIabService must
 * run before buyItem, since it creates the main-thread handler that buyItem's worker thread posts
 * to. buyItem builds a signed order string with AlipayOrderInfo and calls the SDK's blocking payV2
 * on a new thread. It wraps the raw result in a PayResult carrying the request item and callback,
 * and the handler turns that into a PurchaseAlipay or a failure on the main thread.
 */
package com.galvano.platform.billing.pg.alipay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.galvano.platform.billing.model.IabInventory;
import com.galvano.platform.billing.model.item.info.AItemInfo;
import com.galvano.platform.billing.model.item.request.ARequestItem;
import com.galvano.platform.billing.model.purchase.APurchase;
import com.galvano.platform.billing.model.purchase.PurchaseAlipay;
import com.galvano.platform.billing.pg.IIabService;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.CryptoUtil;
import com.galvano.platform.common.utils.JoypleUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AlipayIabService implements IIabService
{
    private static final String TAG = JoypleUtil.GetClassTagName(AlipayIabService.class);

    private final Activity mActivity;
    /**
     * Read from service_status; the value 1 switches the SDK to sandbox in startIabService.
     */
    private final int mInAppMode;
    private String mAppId;
    private String mCallbackUrl;
    /**
     * Null until startIabService runs; a non-null handler marks the service as initialized.
     */
    private Handler mHandler = null;
    private String mPrivateKey;

    public AlipayIabService(Activity activity, JSONObject serviceInfo)
    {
        mActivity = activity;

        mInAppMode = serviceInfo.optInt("service_status");
        mCallbackUrl = serviceInfo.optString("callbackurl");
        mAppId = serviceInfo.optString("appid");
        mPrivateKey = serviceInfo.optString("appsecret");

        // Both values are decrypted with the client secret. If decryption throws, the exception is
        // only logged, and any field not yet replaced keeps its configured value.
        try
        {
            mAppId = CryptoUtil.deCrypt(mAppId, JoypleGameInfoManager.GetInstance().getClientSecret());
            mPrivateKey = CryptoUtil.deCrypt(mPrivateKey, JoypleGameInfoManager.GetInstance().getClientSecret());
        }
        catch (Exception e)
        {
            JoypleLogger.d(TAG + "exception: " + e);
        }

        JoypleLogger.d(TAG + "mAppId : " + mAppId);
        JoypleLogger.d(TAG + "mPrivateKey is empty : " + TextUtils.isEmpty(mPrivateKey));
        JoypleLogger.d(TAG + "mCallbackUrl : " + mCallbackUrl);
    }

    @Override
    public boolean isIabServiceInitialized()
    {
        return mHandler != null;
    }

    @Override
    public void startIabService(IJoypleResultCallback<Void> callback)
    {
        //Sandbox mode
        if (mInAppMode == 1)
        {
            JoypleLogger.d(TAG + "Alipay SandBox Mode");

            // The environment is set here, at start, so it is already in place before any buyItem
            // call, because buyItem needs the handler created below.
            EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);
        }
        // Bound to the main looper, so purchase callbacks reach the caller on the main thread
        // rather than on the payment thread.
        mHandler = new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                PayResult resultInfo = (PayResult) msg.obj;

                JoypleLogger.d(TAG + "resultInfo : " + resultInfo.toString());
                if (resultInfo.isSuccess())
                {
                    try
                    {
                        // If building the purchase throws JSONException, the stack trace is
                        // printed and the callback is not called.
                        PurchaseAlipay purchase = new PurchaseAlipay(resultInfo.getRequestItem(), resultInfo.getResult());
                        if (resultInfo.getPurchaseCallback() != null)
                        {
                            resultInfo.getPurchaseCallback().onResult(JoypleResult.GetSuccessResult(purchase));
                        }

                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                }
                else
                {
                    if (resultInfo.getPurchaseCallback() != null)
                    {
                        // On failure, Alipay's resultStatus is passed as the error code and its
                        // memo as the message.
                        resultInfo.getPurchaseCallback().onResult(JoypleResult.GetFailResult(resultInfo.getResultStatus(),
                                                                                             resultInfo.getMemo()));
                    }
                }
            }
        };

        callback.onResult(JoypleResult.GetSuccessResult());
    }

    @Override
    public void stopIabService()
    {
        // No need to implement for this service...
    }

    /**
     * Item details are not supported; this reports success with an empty list.
     */
    @Override
    public void requestItemDetails(boolean isSubscription, List<String> productIdList, IJoypleResultCallback<List<AItemInfo>> callback)
    {
        // Method does not supported for Alipay
        callback.onResult(JoypleResult.GetSuccessResult(new ArrayList<>()));
    }

    @Override
    public void requestPurchase(IJoypleResultCallback<IabInventory> callback)
    {
        // Reports success with null content, meaning no inventory.
        callback.onResult(JoypleResult.GetSuccessResult(null));
    }

    @Override
    public void requestPurchaseHistory(IJoypleResultCallback<List<APurchase>> callback)
    {
        // Method does not supported for Alipay
        callback.onResult(JoypleResult.GetSuccessResult(null));
    }

    @Override
    public void buyItem(Activity activity, final ARequestItem requestItem, JSONObject jsonObject, final IJoypleResultCallback<APurchase> callback)
    {
        // The payment key becomes out_trade_no and the item name becomes the subject. No timeout
        // is set, so AlipayOrderInfo uses its 90-minute default.
        String orderInfo =
                new AlipayOrderInfo.Builder(mAppId, mCallbackUrl, requestItem.getPaymentKey(), requestItem.getName(), requestItem.getPrice()).build().getOrderInfo(mPrivateKey);
        // getOrderInfo returns null only when the private key is null or empty, which is what
        // error 4000 reports here.
        if (TextUtils.isEmpty(orderInfo))
        {
            callback.onResult(JoypleResult.GetFailResult(4000, "privateKey is null or empty"));

            return;
        }

        Runnable payRunnable = () ->
        {
            PayTask alipay = new PayTask(mActivity);
            // payV2 blocks until the payment ends, so it runs on its own thread. The result map is
            // wrapped with the request item and callback so the handler can route it.
            Map<String, String> result = alipay.payV2(orderInfo, true);
            JoypleLogger.d(TAG + "version : " + alipay.getVersion());

            Message msg = new Message();
            msg.obj = new PayResult(requestItem, result, callback);
            // Depends on mHandler created by startIabService.
            mHandler.sendMessage(msg);
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    public void buyItemWithExternalPayment(String type, String name, String msrp, IJoypleResultCallback<APurchase> callback)
    {
        // External payment is not offered for this gateway, so the call fails with -699.
        callback.onResult(JoypleResult.GetFailResult(-699, "Not Supported API"));
    }

    @Override
    public void consume(APurchase purchase, IJoypleResultCallback<Void> callback)
    {
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        return false;
    }

    @Override
    public void onResume()
    {
    }

    @Override
    public void onPause()
    {
    }
}
