/*
 * Runs Alipay payments for the billing layer. The constructor reads mode, callback URL and
 * credentials from the in-app JSON and decrypts the id and key with the client secret.
 * startIabService must run before any purchase, because it switches the SDK to sandbox when asked
 * and creates the main-thread Handler that purchase results are posted to. launchPurchaseFlow
 * builds an order string with the private key, calls Alipay on a worker thread, and wraps the
 * returned map in a PayResult that carries the caller's listener; the Handler turns that into
 * success or fail. Inventory queries answer with an empty inventory and the remaining hooks do
 * nothing.
 */
package com.galvano.platform.billing.alipay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.galvano.android.utils.CryptUtil;
import com.galvano.android.utils.JoypleLogger;
import com.galvano.platform.Galvano;
import com.galvano.platform.billing.IIabCallback;
import com.galvano.platform.billing.IIabService;
import com.galvano.platform.billing.IabInventory;
import com.galvano.platform.billing.IabPurchase;
import com.galvano.platform.billing.IabResult;
import com.galvano.platform.billing.JoypleInAppItem;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AlipayIabService implements IIabService {
	
	private static final String TAG = "[AlipayIabService] ";
	
	private Activity mActivity = null;
	
	private Handler mHandler = null;
	private int mInAppMode;	// 1: sandbox
	private String mCallbackUrl;
	private String mAppId;
	private String mPrivateKey;
	
	public AlipayIabService(Activity aActivity, JSONObject aInappdata) {
		mActivity = aActivity;
		// Only the value 1 is acted on, switching the SDK to sandbox in startIabService; optInt
		// yields 0 when the key is absent.
		mInAppMode = aInappdata.optInt("service_status");
		mCallbackUrl = aInappdata.optString("callbackurl");
		mAppId = aInappdata.optString("appid");
		mPrivateKey = aInappdata.optString("appsecret");
		
		// If either decryption throws, the exception is only logged and the fields keep the value
		// they held at that moment, so a failure on the first call leaves both as read from the
		// JSON.
		try {
			mAppId = CryptUtil.deCrypt(mAppId, Galvano.getClientSecret());
			mPrivateKey = CryptUtil.deCrypt(mPrivateKey, Galvano.getClientSecret());
		} catch (Exception e) {
			JoypleLogger.d(TAG + "exception: " + e);
		}
		
		JoypleLogger.d(TAG + "mAppId : " + mAppId);
		JoypleLogger.d(TAG + "mCallbackUrl : " + mCallbackUrl);
	}
	
	@Override
	public void startIabService(final IIabCallback.OnInitListener listener) {
		// service_status 1 (sandbox)
		if (mInAppMode == 1) {
			JoypleLogger.d(TAG + "Alipay SandBox Mode");
			EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);
		}
		
		// Bound to the main looper so listener callbacks arrive on the UI thread even though payV2
		// runs on a worker thread; its creation is also what isIabServiceInitialized checks.
		mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				PayResult resultInfo = (PayResult)msg.obj;
						
				JoypleLogger.d(TAG + "resultInfo : " + resultInfo.toString());
				
				// isSuccess is true only for status 9000; every other status, including the 0 left
				// when the SDK returned no map, goes to fail with the raw status as the result
				// code.
				boolean result = resultInfo.isSuccess();

				if (result) {
					// If building the purchase throws JSONException, the trace is printed and the
					// listener receives no callback at all.
					try {
						// 결제성공
						IabPurchase purChases = new IabPurchase(resultInfo);
						if (resultInfo.getPurchaseListener() != null) {
							resultInfo.getPurchaseListener().success(purChases);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					if (resultInfo.getPurchaseListener() != null) {
						resultInfo.getPurchaseListener().fail(new IabResult(resultInfo.getResultStatus(), resultInfo.getMemo(), mActivity));
					}
				}
			};
		};
		
		// Reports success at once with code 0; no network or SDK call is made here.
		listener.success(new IabResult(0, "", mActivity));
	}

	@Override
	public void stopIabService() {
	}
	
	@Override
	public void queryPurchases(final IIabCallback.OnQueryInventoryListener listener) {
		// Not used
		listener.success(new IabInventory());
	}

	@Override
	public void queryItemDetails(boolean hasAuthority, final List<String> skus, final IIabCallback.OnQueryInventoryListener listener) {
		// Not used
		listener.success(new IabInventory());
	}

	@Override
	public void launchPurchaseFlow(final Activity activity, final JoypleInAppItem item, String orderNumber, JSONObject orderParam, final IIabCallback.OnPurchaseListener purChasesListener) {
		// An empty order string ends the flow with code 4000 before any thread is started.
		final String sendOrderInfo = new AlipayOrderInfo.Builder(mAppId, mCallbackUrl, orderNumber, item.getName(), item.getPrice()).build().getOrderInfo(mPrivateKey);
		if (TextUtils.isEmpty(sendOrderInfo)) {
            purChasesListener.fail(new IabResult(4000, "privateKey is null or empty, ", mActivity));
			return;
		}
		
		// payV2 blocks until the Alipay flow finishes, so it runs on a new thread; the listener
		// travels inside the PayResult rather than in a field, so overlapping purchases each keep
		// their own listener.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(mActivity);
				Map<String, String> result = alipay.payV2(sendOrderInfo, true);
				Message msg = new Message();
				msg.obj = new PayResult(item, result, purChasesListener);
				
				// Needs startIabService to have run first, since mHandler is only assigned there.
				mHandler.sendMessage(msg);
			}
		};
		
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	@Override
	public void consume(List<IabPurchase> skus, IIabCallback.OnConsumeListener listener) {
		// Not used
	}

	@Override
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Not used
		return false;
	}

	@Override
	public void onResume() {
		// Not used
	}

	@Override
	public void onPause() {
		// Not used
	}

	@Override
	public boolean isIabServiceInitialized() {
		// True once startIabService has created the Handler; stopIabService does not reset it.
		if (mHandler == null) {
			return false;
		}
		return true;
	}

}
