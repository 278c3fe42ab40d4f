/*
 * Takes payments through the Alipay SDK, using an app ID, private key and callback URL read from
 * the market settings JSON; the first two are decrypted with the client secret. startIabService
 * must run before launchPurchaseFlow, because it creates the main-thread Handler. The payment
 * worker thread posts its PayResult to that Handler, which then calls the purchase listener
 * carried inside the result. Inventory queries answer with an empty inventory, and activity
 * results are never claimed.
 */
package com.galvano.platform.billing;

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
import com.galvano.platform.billing.alipayutil.AlipayOrderInfo;
import com.galvano.platform.billing.alipayutil.PayResult;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class AlipayIabService implements IIabService {
	private static final String TAG = "[AlipayIabService] ";

	private Activity mActivity = null;
	private Handler mHandler = null;

	private int mInAppMode;
	private String mCallbackUrl;
	private String mAppId;
	private String mPrivateKey;

	/**
	 * If decryption throws, the exception is only logged and the fields keep whatever the failed
	 * step left: both raw values, or a decrypted app ID with a raw key.
	 */
	AlipayIabService(Activity activity, JSONObject marketInfo) {
		mActivity = activity;

		mInAppMode = marketInfo.optInt("service_status");
		mCallbackUrl = marketInfo.optString("callbackurl");
		mAppId = marketInfo.optString("appid");
		mPrivateKey = marketInfo.optString("appsecret");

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
	public boolean isIabServiceInitialized() {
		return (mHandler != null);
	}

	@Override
	public void startIabService(final IIabCallback.OnInitListener initListener) {
		// A service_status of 1 switches the SDK to its sandbox environment before any payment
		// starts.
		if (mInAppMode == 1) {
			JoypleLogger.d(TAG + "Alipay SandBox Mode");
			EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);
		}

		// Bound to the main looper, so listener callbacks run on the UI thread even though payV2
		// returns on a worker thread.
		mHandler = new Handler(Looper.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				PayResult resultInfo = (PayResult) msg.obj;
				JoypleLogger.d(TAG + "resultInfo : " + resultInfo.toString());
				if (resultInfo.isSuccess()) {
					// If building IabPurchase throws JSONException, the trace is printed and
					// neither success nor fail is called.
					try {
						IabPurchase purchase = new IabPurchase(resultInfo);
						if (resultInfo.getPurchaseListener() != null) {
							resultInfo.getPurchaseListener().success(purchase);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					if (resultInfo.getPurchaseListener() != null) {
						resultInfo.getPurchaseListener().fail(
								new IabResult(resultInfo.getResultStatus(), resultInfo.getMemo(),
										mActivity));
					}
				}
			}

		};
		// Initialisation reports code 0 at once; no call to Alipay is made here.
		initListener.success(new IabResult(0, "", mActivity));
	}

	@Override
	public void stopIabService() {

	}

	@Override
	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
			IIabCallback.OnQueryInventoryListener queryInventoryListener) {
		// No query is made: the listener always receives a new, empty inventory.
		IabInventory inventory = new IabInventory();
		queryInventoryListener.success(inventory);
	}

	@Override
	public void launchPurchaseFlow(Activity activity, final JoypleInAppItem item,
			String extraData, final IIabCallback.OnPurchaseListener purChasesListener) {

		final AlipayOrderInfo orderInfo = new AlipayOrderInfo.Builder(mAppId, mCallbackUrl,
				extraData, item.getName(), item.getPrice()).build();

		final String sendOrderInfo = orderInfo.getOrderInfo(mPrivateKey);
		// An empty order string is reported as code 4000, and no payment thread is started.
		if (TextUtils.isEmpty(sendOrderInfo)) {
			purChasesListener.fail(new IabResult(4000,
					"privateKey is null or empty, ", mActivity));
		} else {

			Runnable payRunnable = new Runnable() {

				@Override
				public void run() {
					PayTask alipay = new PayTask(mActivity);
					// payV2 blocks until the payment screen returns its result map.
					Map<String, String> result = alipay.payV2(sendOrderInfo, true);

					Message msg = new Message();
					msg.obj = new PayResult(item, result, purChasesListener);
					// mHandler must already exist here, so startIabService is a precondition of
					// this path.
					mHandler.sendMessage(msg);
				}
			};

			// 必须异步调用
			Thread payThread = new Thread(payRunnable);
			payThread.start();
		}

	}

	@Override
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns false because Alipay results arrive through mHandler, not through activity
		// results.
		return false;
	}

	@Override
	public void consume(List<IabPurchase> skus, IIabCallback.OnConsumeListener consumeListener) {

	}

}
