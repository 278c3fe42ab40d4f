/*
 * Wraps each billing server endpoint in a static method that builds a request, sends it through
 * JoypleHttpCall and passes the parsed JSON result to the caller's callback. Most requests carry
 * the game's client secret and the market code from JoypleGameInfoManager. The versioned restore
 * and payment info calls use authorization-type requests instead. A purchase runs through
 * requestPaymentIabToken, which stores the returned payment key on the request item, and then
 * requestSaveReceipt, which gathers receipt parameters from the purchase and posts them on a
 * worker thread with growing waits between attempts. The class keeps no mutable state, and its
 * endpoint URLs are fixed when the class loads.
 */
package com.galvano.platform.billing;

import com.galvano.platform.billing.internal.BillingUtils;
import com.galvano.platform.billing.model.APurchase;
import com.galvano.platform.billing.model.ARequestItem;
import com.galvano.platform.billing.model.SubscriptionInfo;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.internal.net.JoypleHttpCall;
import com.galvano.platform.common.internal.net.JoypleHttpRequest;
import com.galvano.platform.common.internal.net.ServerResponseHandler;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.HttpRequestType;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.server.JoypleServer;
import com.galvano.platform.common.utils.DeviceUtilsManager;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.user.JoypleGameCharacter;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 빌링 관련 기능을 요청한다.<br>
 * 결제로직이 직접 구현되어 있어 요청 실패시 결제에 대한 컨틴듸 처리등은 각 스토어의 빌링 메니저에 구현되어 있어야한다.
 * <br>
 * 이 모듈의 Api 중복호출시 콜백을 여러번 호출하지는 않지만 서버에 중복 호출되는 로직이 있을 수 있으므로 각 스토어 빌링 매니저에서 중복 호출 방지 로직이 있어야한다.
 *
 */
public class JoypleIabAPI {
	
	/** 리트라이 가능한 에러 코드의 경우 * 회 응답을 받을때 까지 요청  */ 
	private static final int RETRY_PAY_RECEIPT_CALL_THREAD_TIME = 1000;
	/**
	 * Total number of attempts, counting the first one, so at most five waits happen between them.
	 */
	private static final int RETRY_PAY_RECEIPT_COUNT = 6;
	
	public static final int DELAY_RECEIPT_CALLBACK = -117;
	
	private static final String TAG = JoypleUtil.GetClassTagName(JoypleIabAPI.class);
	
	/**
	 * Every URL is built once, when the class loads, from the bill server URL JoypleServer returns
	 * at that moment; a later change to that URL does not reach these constants.
	 */
	private static final String GALVANO_BILL_MARKETINFO_API = JoypleServer.getInstance().getBillServerUrl() + "/pay/init";
	private static final String GALVANO_BILL_PAYMENT_KEY_API = JoypleServer.getInstance().getBillServerUrl() + "/pay/key";
	private static final String GALVANO_BILL_PAYMENT_KEY_INFO_API = JoypleServer.getInstance().getBillServerUrl() + "/v1/pay/key/info";
	private static final String GALVANO_BILL_RESTORE_API = JoypleServer.getInstance().getBillServerUrl() + "/pay/fail/restore";
	private static final String GALVANO_BILL_HISTORY_PURCHASE_RESTORE_API = JoypleServer.getInstance().getBillServerUrl()+ "/pay/purchase-history/restore";
	private static final String GALVANO_BILL_HISTORY_PURCHASE_RESTORE_NEW_API = JoypleServer.getInstance().getBillServerUrl()+ "/v1/restore/purchases";
	private static final String GALVANO_BILL_SUBSCRIPTION_RESTORE_API = JoypleServer.getInstance().getBillServerUrl() + "/pay/subscription/restore";
	private static final String GALVANO_BILL_SUBSCRIPTION_CHECK_API = JoypleServer.getInstance().getBillServerUrl() + "/pay/subscription/check";
	private static final String GALVANO_BILL_SUBSCRIPTION_EXPIRES_CHECK_API = JoypleServer.getInstance().getBillServerUrl() + "/pay/subscription/check-expires";
	private static final String GALVANO_BILL_RECEIPT_API = JoypleServer.getInstance().getBillServerUrl() + "/pay/receipt";
	private static final String GALVANO_BILL_LATEST_SUBSCRIPTIONS_API = JoypleServer.getInstance().getBillServerUrl() + "/purchases/latest-subscriptions";
	private static final String GALVANO_BILL_ONESTORE_V5_CONSUME_API = JoypleServer.getInstance().getBillServerUrl() + "/v1/thirdparty/onestore/5/consume";

	
	private static final String CLIENT_SECRET_PARAMETER_KEY 	= "client_secret";
	private static final String USERKEY_PARAMETER_KEY 			= "userkey";
	private static final String MERKET_CODE_KEY 				= "market_code";
	private static final String MARKET_VERSION_KEY 				= "market_version";
	private static final String PRODUCT_ID_KEY 					= "product_id";
	
	/**
	 * On success the callback gets only the market_info object from the response, which is null if
	 * the server omits it; on failure the original result is passed through unchanged.
	 */
	public static void requestPaymentMarketInfo(IJoypleResultCallback<JSONObject> callback) {

		JoypleHttpCall.call(
				new JoypleHttpRequest.Builder(GALVANO_BILL_MARKETINFO_API)
						.method(HttpMethod.POST)
						.addParameter(CLIENT_SECRET_PARAMETER_KEY, JoypleGameInfoManager.GetInstance().getClientSecret())
						.addParameter(MERKET_CODE_KEY, JoypleGameInfoManager.GetInstance().getMarket().getMarketCode(true))
						.build(),
				new ServerResponseHandler(TAG + "requestPaymentMarketInfo" , new IJoypleResultCallback<JSONObject>() {
					@Override
					public void onResult(JoypleResult<JSONObject> result) {
						if(!result.isSuccess()){
							callback.onResult(result);
							return;
						}else{
							callback.onResult(JoypleResult.GetSuccessResult(result.getContent().optJSONObject("market_info")));
						}
					}
				})
		);
	}

	/**
	 * Asks the server to restore payments that failed for the given user; the response reaches the
	 * callback as is.
	 */
	public static void requestPaymentFailRestore(String userKey , IJoypleResultCallback<JSONObject> callback) {
		JoypleHttpCall.call(
				new JoypleHttpRequest.Builder(GALVANO_BILL_RESTORE_API)
						.method(HttpMethod.POST)
						.addParameter(CLIENT_SECRET_PARAMETER_KEY, JoypleGameInfoManager.GetInstance().getClientSecret())
						.addParameter(USERKEY_PARAMETER_KEY, userKey)
						.addParameter(MERKET_CODE_KEY, JoypleGameInfoManager.GetInstance().getMarket().getMarketCode(true))
						.build(),
				new ServerResponseHandler(TAG + "requestPaymentFailRestore" , callback)
		);
	}

	/**
	 * The purchase list is sent as the caller's already serialized string, under the purchasesList
	 * parameter.
	 */
	public static void requestPurchaseHistoryRestore(String userKey , String purchasesList , IJoypleResultCallback<JSONObject> callback) {
		JoypleHttpCall.call(
				new JoypleHttpRequest.Builder(GALVANO_BILL_HISTORY_PURCHASE_RESTORE_API)
						.method(HttpMethod.POST)
						.addParameter(CLIENT_SECRET_PARAMETER_KEY, JoypleGameInfoManager.GetInstance().getClientSecret())
						.addParameter(USERKEY_PARAMETER_KEY, userKey)
						.addParameter(MERKET_CODE_KEY, JoypleGameInfoManager.GetInstance().getMarket().getMarketCode(true))
						.addParameter("purchasesList", purchasesList)
						.build(),
				new ServerResponseHandler(TAG + "requestPurchaseHistoryRestore" , callback)
		);
	}

	/**
	 * Same purpose as requestPurchaseHistoryRestore but on the versioned endpoint: it
	 * authenticates with an authorization-type request instead of the client secret and sends the
	 * market code under billing_type.
	 */
	public static void requestPurchaseHistoryRestoreNew(String userKey , String purchases , IJoypleResultCallback<JSONObject> callback) {
		JoypleHttpCall.call(
				new JoypleHttpRequest.Builder(GALVANO_BILL_HISTORY_PURCHASE_RESTORE_NEW_API)
						.method(HttpMethod.POST)
                        .requestType(HttpRequestType.AUTHORIZATION)
                        .addParameter(USERKEY_PARAMETER_KEY, userKey)
						.addParameter("billing_type", JoypleGameInfoManager.GetInstance().getMarket().getMarketCode(true))
						.addParameter("purchases", purchases)
						.build(),
				new ServerResponseHandler(TAG + "requestPurchaseHistoryRestoreNew" , callback)
		);
	}

	/**
	 * Unlike the payment calls, this request sends the market code under billing_type rather than
	 * market_code.
	 */
	public static void requestSubscriptionItemsRestore(String userKey , IJoypleResultCallback<JSONObject> callback) {
		JoypleHttpCall.call(
				new JoypleHttpRequest.Builder(GALVANO_BILL_SUBSCRIPTION_RESTORE_API)
						.method(HttpMethod.POST)
						.addParameter(CLIENT_SECRET_PARAMETER_KEY, JoypleGameInfoManager.GetInstance().getClientSecret())
                        .addParameter(USERKEY_PARAMETER_KEY, userKey)
						.addParameter("billing_type", JoypleGameInfoManager.GetInstance().getMarket().getMarketCode(true))
						.build(),
				new ServerResponseHandler(TAG + "requestSubscriptionItemsRestore" , callback)
		);
	}

	/**
	 * The payment key from the response is written onto the item before the callback runs, so the
	 * callback can read it from the item.
	 */
	public static void requestPaymentIabToken(ARequestItem item , IJoypleResultCallback<JSONObject> callback) {
		JoypleGameCharacter curGameCharacterInfo = JoypleGameInfoManager.GetInstance().getCurGameCharacterInfo();

		// Empty strings are sent when there is no current character, a field is null, or encoding
		// throws; if the name fails after the id succeeded, the id stays encoded and the name
		// stays empty.
		String characterIDConvertUTF8 = "";
		String characterNameConvertUTF8 = "";
		try {
			if (curGameCharacterInfo != null && curGameCharacterInfo.getCharacterId() != null) {
				characterIDConvertUTF8 = URLEncoder.encode(curGameCharacterInfo.getCharacterId(), "UTF-8");
			}

			if (curGameCharacterInfo != null && curGameCharacterInfo.getName() != null) {
				characterNameConvertUTF8 = URLEncoder.encode(curGameCharacterInfo.getName(), "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		JoypleHttpCall.call(
				new JoypleHttpRequest.Builder(GALVANO_BILL_PAYMENT_KEY_API)
						.method(HttpMethod.POST)
						.addParameter(CLIENT_SECRET_PARAMETER_KEY, JoypleGameInfoManager.GetInstance().getClientSecret())
						.addParameter(USERKEY_PARAMETER_KEY, item.getUserKey())
						.addParameter(MERKET_CODE_KEY, JoypleGameInfoManager.GetInstance().getMarket().getMarketCode(true))
						.addParameter("to_userkey", "")
						.addParameter("extra_data", item.toExtraJSONString())
						.addParameter("ip", DeviceUtilsManager.GetInstance().getLocalIpAddress())
						.addParameter("rooting", DeviceUtilsManager.GetInstance().isRooted() ? 1 : 0)
						.addParameter(PRODUCT_ID_KEY, item.getProductId())
						.addParameter("user_purchase_data", item.getUserPurchaseData())
						.addParameter("character_id", characterIDConvertUTF8)
						.addParameter("character_name", characterNameConvertUTF8)
						.build(),
				new ServerResponseHandler(TAG + "requestPaymentIabToken" , result -> {
						// On failure the item keeps its previous payment key; the result reaches
						// the callback either way.
						if(result.isSuccess()) {
							final String paymentKey = result.getContent().optString("payment_key");
							JoypleLogger.d(TAG + "requestPaymentIabToken onSuccess, payment_key : " + paymentKey);
							item.setPaymentKey(paymentKey);
						}
						callback.onResult(result);
				})
		);
	}

	/**
	 * Reads a payment key's details with GET, asking for the user_purchase_data scope.
	 */
	public static void requestPaymentInfo(String paymentKey , IJoypleResultCallback<JSONObject> callback) {
		JoypleHttpCall.call(
				new JoypleHttpRequest.Builder(GALVANO_BILL_PAYMENT_KEY_INFO_API)
						.method(HttpMethod.GET)
                        .requestType(HttpRequestType.AUTHORIZATION)
						.addParameter("payment_key", paymentKey)
						.addParameter("scope", "user_purchase_data")
						.build(),
				new ServerResponseHandler(TAG + "requestPaymentInfo" , callback)
		);
	}

	/**
	 * The user key comes from the manager's billing user, not from a parameter.
	 */
	public static void requestPaySubscriptionCheck(String transactionId, IJoypleResultCallback<JSONObject> callback) {
		JoypleHttpCall.call(
				new JoypleHttpRequest.Builder(GALVANO_BILL_SUBSCRIPTION_CHECK_API)
						.method(HttpMethod.POST)
						.addParameter(CLIENT_SECRET_PARAMETER_KEY, JoypleGameInfoManager.GetInstance().getClientSecret())
						.addParameter(USERKEY_PARAMETER_KEY, JoypleGameInfoManager.GetInstance().getBillingUser())
						.addParameter(MERKET_CODE_KEY, JoypleGameInfoManager.GetInstance().getMarket().getMarketCode(true))
						.addParameter("transaction_id", transactionId)
						.build(),
				new ServerResponseHandler(TAG + "requestPaySubscriptionCheck" , callback)
		);
	}
	
	/**
	 * Two steps run in order. The purchase builds its receipt parameters asynchronously, and only
	 * after that succeeds is the request built and handed to the retry loop. A parameter failure
	 * goes straight to the callback without any server call.
	 */
	public static void requestSaveReceipt(APurchase purchase, IJoypleResultCallback<JSONObject> callback) {
		purchase.getSaveReceiptParams(result -> {
			if(!result.isSuccess()) {
				callback.onResult(JoypleResult.GetFailResult(result));
				return;
			}

			final JoypleHttpRequest request = new JoypleHttpRequest.Builder(GALVANO_BILL_RECEIPT_API)
					.method(HttpMethod.POST)
					.parameters(result.getContent())
					.build();

			requestSaveReceiptRetry(request, callback);
		});
	}

	/**
	 * Consumes a purchase for the configured package name; no user key is sent.
	 */
	public static void requestOneStoreConsume(String purchase_id, IJoypleResultCallback<JSONObject> callback) {
		JoypleHttpCall.call(
				new JoypleHttpRequest.Builder(GALVANO_BILL_ONESTORE_V5_CONSUME_API)
						.method(HttpMethod.POST)
						.addParameter(CLIENT_SECRET_PARAMETER_KEY, JoypleGameInfoManager.GetInstance().getClientSecret())
						.addParameter("package_name", JoypleGameInfoManager.GetInstance().getPackageName())
						.addParameter("purchase_id", purchase_id)
						.build(),
				new ServerResponseHandler(TAG + "requestOneStoreConsume" , callback)
		);
	}

	/**
	 * Loads the user's latest subscriptions and turns each JSON object in the response into a
	 * SubscriptionInfo.
	 */
	public static void requestSubscriptions(String userkey , final IJoypleResultCallback<List<SubscriptionInfo>> callback) {

		JoypleHttpCall.call(
				new JoypleHttpRequest.Builder(GALVANO_BILL_LATEST_SUBSCRIPTIONS_API)
						.method(HttpMethod.GET)
						.addParameter(CLIENT_SECRET_PARAMETER_KEY, JoypleGameInfoManager.GetInstance().getClientSecret())
						.addParameter(USERKEY_PARAMETER_KEY, userkey)
						.build(),
				new ServerResponseHandler(TAG + "requestSubscriptions" ,
					new IJoypleResultCallback<JSONObject>() {
						@Override
						public void onResult(JoypleResult<JSONObject> result) {
							if(!result.isSuccess()){
								callback.onResult(JoypleResult.GetFailResult(result));
								return;
							}

							JSONArray subscriptionsJsonArray = result.getContent().optJSONArray("subscriptions");
							// A missing subscriptions array is a failure with code -500, whereas
							// an empty array succeeds with an empty list.
							if (subscriptionsJsonArray == null) {
								callback.onResult(JoypleResult.GetFailResult(-500,"subscriptions is Empty"));
								return;
							}

							final List<SubscriptionInfo> list = new ArrayList<>();
							for (int i = 0; i < subscriptionsJsonArray.length(); i++) {
								JSONObject subscriptionJson = subscriptionsJsonArray.optJSONObject(i);
								// Entries that are not JSON objects are skipped rather than
								// failing the whole list.
								if (subscriptionJson != null) {
									list.add(new SubscriptionInfo(subscriptionJson));
								}
							}
							callback.onResult(JoypleResult.GetSuccessResult(list));
						}
					}
				)
		);
	}
	
	/**
	 * 영수증 저장 서버 api를 요청한다. 응답이 없거나 리트라이 가능한 에러 코드를 받은 경우
	 * 요청 횟수마다 대기 시간을 늘려가며 최대 RETRY_PAY_RECEIPT_COUNT 회까지 다시 요청한다.
	 */
	private static void requestSaveReceiptRetry(JoypleHttpRequest request, IJoypleResultCallback<JSONObject> callback ) {
		// The loop blocks on synchronous calls and sleeps, so it runs on its own thread, and the
		// callback is invoked from that thread rather than the caller's.
		new Thread(() -> {
            boolean isSuccess = false;
            JSONObject json = null;

            String errorType = "";
            int errorCode = 0;

			// Ends early on success or on an error code that is not retryable; a missing response
			// counts as retryable.
			for (int i = 0; i < RETRY_PAY_RECEIPT_COUNT; i++) {
				json = JoypleHttpCall.get(request);

				// A missing response is recorded as error code 5 and retried, and errorType keeps
				// whatever an earlier error response set.
				if (json == null) {
					// 응답 없음
					errorCode = 5;
				}
				else if (json.optInt("status") == 1) {
					isSuccess = true;
					break;
				}
				else {
					errorCode = json.optJSONObject("error").optInt("errorCode");
					errorType = json.optJSONObject("error").optString("errorType");

					// 리트라이 대상 에러 코드가 아니면 더 이상 요청하지 않는다.
					if(!BillingUtils.IsSaveReceiptRetry(errorCode)){
						break;
					}
				}

				// No wait follows the last attempt. The wait grows by one second per attempt:
				// 1000, 2000, 3000, 4000 and 5000 ms, so six failed attempts wait 15 seconds in
				// total.
				if (i < RETRY_PAY_RECEIPT_COUNT - 1) {
					try {
						int currentRetryCount = i + 1;
						long delayTime = currentRetryCount * RETRY_PAY_RECEIPT_CALL_THREAD_TIME;
						JoypleLogger.d(TAG + "Save Receipt ErrorCode : " + errorCode + ", Retry count :" + currentRetryCount + ", delayTime : " + delayTime);
						Thread.sleep(delayTime);

					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

			// On failure the callback gets the last error code and type seen, for example 5 with
			// an empty type if no response ever arrived.
			if (isSuccess) {
				JoypleLogger.d(TAG+ "pay receipt Success");
				callback.onResult(JoypleResult.GetSuccessResult(json));
			} else {
				JoypleLogger.d(TAG+ "pay receipt Fail");
				callback.onResult(JoypleResult.GetFailResult(errorCode, errorType));
			}
		}).start();
	}
}
