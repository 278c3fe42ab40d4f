/*
 * Wraps the IapPlugin store library behind IIabService so callers can load the plugin, look up
 * consumable item details, send payments and mark purchases as used. Item lookup, purchase and
 * consume each first go through startIabService, which creates the static plugin on the UI thread
 * and then runs the requested step in its callback. Item lookups and consumption become JSON
 * command requests sent by onestoreSendCommand, and every reply or error of those commands goes to
 * the static mQueryInventoryListener. Payments go to sendPaymentRequest with their own callback.
 * Codes from the plugin's onError are shifted into the -2000 and -2200 ranges before they are
 * passed on.
 */
package com.galvano.platform.billing.pg.oneStore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.galvano.platform.billing.model.IabInventory;
import com.galvano.platform.billing.model.item.info.AItemInfo;
import com.galvano.platform.billing.model.item.info.ItemInfoOneStore;
import com.galvano.platform.billing.model.item.request.ARequestItem;
import com.galvano.platform.billing.model.purchase.APurchase;
import com.galvano.platform.billing.model.purchase.PurchaseOneStroe;
import com.galvano.platform.billing.pg.IIabService;
import com.galvano.platform.billing.pg.oneStore.helper.CommandBuilder;
import com.galvano.platform.billing.pg.oneStore.helper.ConverterFactory;
import com.galvano.platform.billing.pg.oneStore.helper.ParamsBuilder;
import com.galvano.platform.billing.pg.oneStore.pdu.Command;
import com.galvano.platform.billing.pg.oneStore.pdu.Response;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.CryptoUtil;
import com.galvano.platform.common.utils.JoypleUtil;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;
import com.skplanet.dodo.helper.PaymentParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OneStoreIabService_v4 implements IIabService {

	private static final String TAG = JoypleUtil.GetClassTagName(OneStoreIabService_v4.class);

	private final Activity mActivity;
	/**
	 * Value the store puts in response.result.code for a successful command or payment; any other
	 * value is handled as a failure code.
	 */
	private final String RESPONSE_SUCCESS_CODE = "0000";
	/**
	 * Static, so every instance shares one plugin: startIabService sets it, stopIabService exits
	 * and clears it, and isIabServiceInitialized tests it.
	 */
	private static IapPlugin mIapPlugin;
	/**
	 * Static receiver of every onestoreSendCommand outcome. It is only assigned in
	 * requestItemDetails, so commands sent from consume report to the listener of the most recent
	 * item lookup.
	 */
	private static IJoypleResultCallback<List<AItemInfo>> mQueryInventoryListener;
	private final String mAppId;

	private CommandBuilder mBuilder = new CommandBuilder();
	/**
	 * These method names are compared against the method captured in onestoreSendCommand to decide
	 * how a successful reply is handled.
	 */
	private final String COMMAND_METHOD_REQUEST_PRODUCT_INFO = "request_product_info";
	private final String COMMAND_METHOD_REQUEST_PURCHASE_HISTORY = "request_purchase_history";
	private final String COMMAND_METHOD_CHANGE_PRODUCT_PROPERTIES = "change_product_properties";
	private final String COMMAND_METHOD_CHECK_PURCHASABILITY = "check_purchasability";
	
	private final String COMMAND_ACTION_CANCEL_SUBSCRIPTION = "cancel_subscription";
	private final String COMMAND_ACTION_SUBTRACT_POINTS   = "subtract_points";
	

	private boolean billingEnable;
	/**
	 * Per-instance flag, unlike the static plugin; once true, startIabService answers success at
	 * once without touching the plugin.
	 */
	private boolean sInitialized;

	/**
	 * Last result codes and messages, written by both the payment and command callbacks; the
	 * payment onError also writes sendCommandResCode.
	 */
	private int sendCommandResCode;
	private String sendCommandResMsg;
	private int sendPaymentResCode;
	private String sendPaymentResMsg;
    private String mRequestId;
    /**
     * Product ids for the next command; requestItemDetails and consume overwrite it before each
     * send, and makeCommandRequestParams reads it.
     */
    private String[] mProductIds;

	public OneStoreIabService_v4(final Activity context, final JSONObject pluginArgs, final int clientApiVersion) {
		this.mActivity = context;

		// The appid argument arrives encrypted and is decrypted with the client secret; if
		// decryption throws, the encrypted text is kept as the app id.
		String tAppId = pluginArgs.optString("appid");
		JoypleLogger.d(TAG + "XORtAppId : " + tAppId);
		try {
			tAppId = CryptoUtil.deCrypt(tAppId, JoypleGameInfoManager.GetInstance().getClientSecret());
		} catch (Exception e) {
			JoypleLogger.d(TAG + "exception: " + e);
		}

		JoypleLogger.d(TAG + " decryptTAppId : " + tAppId + ", clientApiVersion : " + clientApiVersion);

		this.mAppId = tAppId;
	}

	public boolean isIabServiceInitialized() {
		JoypleLogger.d(TAG + "isIabServiceInitialized : " + (mIapPlugin != null));
		// Tests the shared plugin, not sInitialized, so a plugin loaded by another instance also
		// counts.
		return mIapPlugin != null;
	}

	public void startIabService(final IJoypleResultCallback<Void> listener) {
		JoypleLogger.d(TAG + " : startIabService : sInitialized : " + sInitialized);
		if (sInitialized) {
			listener.onResult(JoypleResult.GetSuccessResult());
			return;
		}

		// getPlugin runs on the UI thread, so the listener is invoked later from there; the mode
		// comes from getIabPluginMode.
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mIapPlugin = IapPlugin.getPlugin(mActivity, getIabPluginMode());

				JoypleLogger.d(TAG + "startIabService : mIapPlugin : " + mIapPlugin);

				if (mIapPlugin == null) {
					// A null plugin is reported with code 6 and leaves sInitialized false, so the
					// next call tries to load it again.
					JoypleResult result = JoypleResult.GetFailResult(6,
							"BILLING_RESPONSE_RESULT_ERROR");
					listener.onResult(result);
					sInitialized = false;
					return;
				}
				listener.onResult(JoypleResult.GetSuccessResult());
				sInitialized = true;
			}
		});
	}

	public void stopIabService() {
		JoypleLogger.d(TAG + "stopIabService : sInitialized : " + sInitialized);
		if (mIapPlugin != null) {
			// After exit the static reference is cleared, so isIabServiceInitialized reports false
			// and the next startIabService loads a new plugin.
			mIapPlugin.exit();
			mIapPlugin = null;
		}
		sInitialized = false;
	}

	/**
	 * Copies productList into mProductIds and sends request_product_info; the result arrives later
	 * through listener, which becomes mQueryInventoryListener.
	 */
	public void requestItemDetails(final boolean consumable, final List<String> productList,
			final IJoypleResultCallback<List<AItemInfo>> listener) {
		startIabService(result ->{
			if (!result.isSuccess()){
				JoypleLogger.d(TAG + "queryInventoryAsync fail : IabResult :" + result);
				listener.onResult(JoypleResult.GetFailResult(result));
				return;
			}
			
			mQueryInventoryListener = listener;
			JoypleLogger.d(TAG + "queryInventoryAsync success : IabResult :" + result);
			final int nLength = productList.size();
			mProductIds = new String[nLength];
			for (int i = 0; i < nLength; i++) {
				mProductIds[i] = productList.get(i);
			}
			JoypleLogger.d(TAG + " queryInventoryAsync success : mProductIds :" + mProductIds);
			// The empty action is not used for this method; makeCommandRequestParams builds the
			// product-info request from the app id alone.
			onestoreSendCommand(COMMAND_METHOD_REQUEST_PRODUCT_INFO, "");
		});
	}

	@Override
	public void requestPurchase(final IJoypleResultCallback<IabInventory> listener) {
		// Answers success with a null payload without contacting the store.
		listener.onResult(JoypleResult.GetSuccessResult(null));
	}

	@Override
	public void requestPurchaseHistory(final IJoypleResultCallback<List<APurchase>> listener) {
		// Answers success with a null payload without contacting the store.
		listener.onResult(JoypleResult.GetSuccessResult(null));
	}

	public void buyItem(final Activity activity, final ARequestItem requestItem, JSONObject reservedChargePayload,
			final IJoypleResultCallback<APurchase> callback) {
		JoypleLogger.d(TAG + "buyItem productId =" +requestItem.getProductId());
		JoypleLogger.d(TAG + "buyItem extraData =" + requestItem.getPaymentKey());
		startIabService(new IJoypleResultCallback<Void>() {

			@Override
			public void onResult(JoypleResult<Void> result) {
				if (!result.isSuccess()) {
					callback.onResult(JoypleResult.GetFailResult(result));
					return;
				}
				// The payment key goes into the tid field, so the store transaction carries the
				// caller's payment key.
				final PaymentParams params = new PaymentParams.Builder(mAppId, requestItem.getProductId()).addTid(requestItem.getPaymentKey()).build();
				final String mRequestId = mIapPlugin.sendPaymentRequest(new IapPlugin.RequestCallback() {
					
					@Override
					public void onResponse(IapResponse iapResponse) {
						
						// A missing or empty body is reported as -2011, a body that cannot be
						// parsed as -2012.
						if (iapResponse == null || iapResponse.getContentLength() <= 0) {
							JoypleLogger.d(TAG + " launchPurchaseFlow : Unusual error case");
							callback.onResult(JoypleResult.GetFailResult(-2011,
									"ONESTORE_UNUSUAL_ERROR_CASE"));
							return;
						} else {
							Response response = (Response) ConverterFactory.getConverter().fromJson(iapResponse.getContentToString());
							if (response == null) {
								JoypleLogger.d(TAG + " launchPurchaseFlow : invaild response data");
								callback.onResult(JoypleResult.GetFailResult(-2012,
										"ONESTORE_INVAILD_RESPONSE_DATA"));
								return;
							} else {
								// Success yields a PurchaseOneStroe built from the request item,
								// the response identifier, txid and receipt.
								if (response.result.code.equals(RESPONSE_SUCCESS_CODE)) {
		
									JoypleLogger.d(TAG + " launchPurchaseFlow : response.result.txid : " + response.result.txid);
									JoypleLogger.d(TAG + " launchPurchaseFlow : response.result.receipt : " + response.result.receipt);
		
									PurchaseOneStroe purchase = new PurchaseOneStroe(requestItem, response.identifier, response.result.txid, response.result.receipt);
									JoypleLogger.d(TAG + " onestoreSendPayment onResponse: " + "sendPaymentResCode : " + sendPaymentResCode);
									callback.onResult(JoypleResult.GetSuccessResult(purchase));
								} else {
									JoypleLogger.d(TAG + " launchPurchaseFlow : response.result.code : " + response.result.code);
									// Non-success codes are parsed and passed on as they are,
									// except 9100, which is reported as 1; for example "9100"
									// becomes code 1 with the store's message.
									sendPaymentResCode = Integer.parseInt(response.result.code);
									sendPaymentResMsg = response.result.message;
									if (sendPaymentResCode == 9100) {
										sendPaymentResCode = 1;
									}
									callback.onResult(JoypleResult.GetFailResult(sendPaymentResCode, sendPaymentResMsg));
		
								}
							}
						}
					}
					
					@Override
					public void onError(String identifier, String code, String message) {

						JoypleLogger.d(TAG + " launchPurchaseFlow onError() identifier:" + identifier + " code:" + code + " msg:" + message);
						// The code string is parsed and remapped: -1 to -6 become -2201 to -2206,
						// codes below -6 gain -2000 (for example -10 becomes -2010), and zero or
						// positive codes stay as parsed.
						sendCommandResCode = Integer.parseInt(code);

						// 예외 처리
						if ( sendCommandResCode  <= -1  && -7  < sendCommandResCode ) {
							sendCommandResCode = sendCommandResCode + (-2200); // 문서관련  에러코드 (-2206 ~ -2201)
						} else if (sendCommandResCode < -6 ) {
							sendCommandResCode = sendCommandResCode + (-2000); // 문서와 관련 없는 에러코드(전부 예외처리) 
						}
						sendPaymentResMsg = message;	

				        // Only codes strictly between -2207 and -2000 are passed on: -3 becomes
				        // -2203 and -10 becomes -2010, and both go through, while -300 becomes
				        // -2300 and 5 stays 5, and both are reported as -2000.
				        if ((-2207 < sendCommandResCode)  && (sendCommandResCode < -2000)) {  // 문서 관련 에러일 경우
				        	callback.onResult(JoypleResult.GetFailResult(sendCommandResCode, sendPaymentResMsg));
				        } else {  // 문서 관련 없는 에러 일경우
							callback.onResult(JoypleResult.GetFailResult(-2000, sendPaymentResMsg));
				        }
					}
				}, params);
				
				// A null request id from sendPaymentRequest is reported as -2013; otherwise the
				// outcome arrives only through the callback above.
				if (mRequestId == null) {
					JoypleLogger.d(TAG + " launchPurchaseFlow Bundle req null");
					callback.onResult(JoypleResult.GetFailResult(-2013, "ONESTORE_REQUEST_FAILED_BUNDLE_NULL"));
				} else {
					JoypleLogger.d(TAG + " launchPurchaseFlow mRequestId : " + mRequestId);
					JoypleLogger.d(TAG + "launchPurchaseFlow sendPaymentResCode =" + sendPaymentResCode);
				}
			}
		});
	}
	
	/**
	 * Sends change_product_properties with the subtract_points action for the purchased product.
	 * It reports success at once, without waiting for the store's reply, and a failure of that
	 * command goes to mQueryInventoryListener, not to callback.
	 */
	public void consume(final APurchase purchase, final IJoypleResultCallback<Void> callback) {

		startIabService(result -> {
			if (!result.isSuccess()){
				JoypleLogger.d(TAG + " consume fail : IabResult :" + result);
				callback.onResult(result);
				return;
			}
			
			JoypleLogger.d(TAG + " consume success : IabResult :" + result);
			mProductIds = new String[1];
			mProductIds[0] = purchase.getProductId();
			JoypleLogger.d(TAG + " consume success : mProductIds :" + mProductIds);
			onestoreSendCommand(COMMAND_METHOD_CHANGE_PRODUCT_PROPERTIES, COMMAND_ACTION_SUBTRACT_POINTS);
			callback.onResult(JoypleResult.GetSuccessResult());
		});
	}
	
	@Override
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns false for every request; results here arrive through plugin callbacks, not
		// activity results.
		return false;
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void buyItemWithExternalPayment(final String productType, final String productId,
			final String purchaseToken, final IJoypleResultCallback<APurchase> listener) {
		// External payments are refused with code -699.
		listener.onResult(JoypleResult.GetFailResult(
				-699, "Not Supported AP"));
	}

	private String getIabPluginMode() {
		// Picks the plugin mode, release or development, from the game info.
		return JoypleGameInfoManager.GetInstance().isOneStoreIapRelease() ? "release" : "development";
	}
	
	private String makePaymentRequestParams(String productId, String productName, String tid, String bpinfo) {
		ParamsBuilder builder = new ParamsBuilder();
		builder.put("appid", mAppId);
		builder.put("product_id", productId);
		if (!TextUtils.isEmpty(productName))
			builder.put("product_name", productName);
		else
			builder.put("product_name", "");
		
		if (!TextUtils.isEmpty(tid))
			builder.put("tid", tid);
		else
			builder.put("tid", "");
		
		if (!TextUtils.isEmpty(bpinfo))
			builder.put("bpinfo", bpinfo);
		else
			builder.put("bpinfo", "");
		
		return builder.build();
	}
	
	/**
	 * Builds the command JSON by matching method against Command's method names. Product info uses
	 * only the app id, the other commands also send mProductIds, and an unknown method yields
	 * null.
	 */
	private String makeCommandRequestParams(String method, String action_name) {
		String json = null;
		
		if (Command.request_product_info.method().equals(method)) {
			json = mBuilder.requestProductInfo(mAppId);
		} else if (Command.request_purchase_history.method().equals(method)) {
			json = mBuilder.requestPurchaseHistory(mAppId, mProductIds);
		} else if (Command.change_product_properties.method().equals(method)) {
			json = mBuilder.chnageProductProperties(mAppId, action_name, mProductIds);
		} else if (Command.check_purchasability.method().equals(method)) {
			json = mBuilder.checkPurchasability(mAppId, mProductIds);
		}

		return json;
	}
	
	/**
	 * Sends a JSON command and routes every outcome to mQueryInventoryListener: the checks on the
	 * returned Bundle below, and the later onResponse and onError callbacks.
	 */
	private void onestoreSendCommand(String mMethodParam, String action_name) {
		// Captured as final so the callback can tell which command it answers.
		final String method = mMethodParam;

		String json = null;
		
		json = makeCommandRequestParams(mMethodParam, action_name);

		JoypleLogger.d(TAG + " onestoreSendCommand : json :" + json);

		// Without a loaded plugin the listener gets -2000 and nothing is sent.
		if (null == mIapPlugin) {
			mQueryInventoryListener.onResult(JoypleResult.GetFailResult(-2000, "ONESTORE_DEFAULT_ERROR(IapPlugin null)"));
			return;
		}

		Bundle req = mIapPlugin.sendCommandRequest(json, new IapPlugin.RequestCallback() {
			
			@Override
			public void onResponse(IapResponse iapResponse) {
				// An empty or missing body gives -2011, and a body that cannot be parsed gives
				// -2012.
				if (iapResponse == null || iapResponse.getContentLength() == 0) {
					JoypleLogger.d(TAG + " launchPurchaseFlow : Unusual error case");
					sendCommandResCode = -2011;
					mQueryInventoryListener.onResult(JoypleResult.GetFailResult(
							sendCommandResCode, "ONESTORE_UNUSUAL_ERROR_CASE"));
					return;
				} else {
					Response response = (Response) ConverterFactory.getConverter()
							.fromJson(iapResponse.getContentToString());
					if (response == null) {
						JoypleLogger.d(TAG + " onestoreSendCommand : invaild response data");
						sendCommandResCode = -2012;
						mQueryInventoryListener.onResult(JoypleResult.GetFailResult(sendCommandResCode, "ONESTORE_INVAILD_RESPONSE_DATA"));
						return;
					}  else if (response.result.code.equals(RESPONSE_SUCCESS_CODE)) {
						// 응답 성공!
						List<AItemInfo> list = null;
                        if (method.equals(COMMAND_METHOD_REQUEST_PRODUCT_INFO)) {
							list = new ArrayList<AItemInfo>();
							// Only products with validity 0 and kind consumable are kept; each
							// becomes an ItemInfoOneStore with id, name and price.
							for (Response.Product _product : response.result.product) {
								if(_product.validity == 0  && "consumable".equals(_product.kind)) {
									AItemInfo info = new ItemInfoOneStore(_product.id, _product.name, _product.price);
									list.add(info);
								}
							}
							
                        } else if (method.equals(COMMAND_METHOD_CHANGE_PRODUCT_PROPERTIES)) {
							// A successful property change ends here without notifying any
							// listener; consume has already reported success.
							return;
                        }
        				sendCommandResCode = 1;
        				sendCommandResMsg = response.result.message;
						// Any other successful method leaves list null and is reported as -2000,
						// so only request_product_info yields a success result.
						if (null == list) {
							mQueryInventoryListener.onResult(JoypleResult.GetFailResult(-2000, "ONESTORE_DEFAULT_ERROR"));
						} else {
							JoypleLogger.d(TAG + " onestoreSendCommand queryInventoryAsync success : sendCommandResCode :" + sendCommandResCode);
							JoypleLogger.d(TAG + " onestoreSendCommand success json data ::" + iapResponse.getContentToString());
							mQueryInventoryListener.onResult(JoypleResult.GetSuccessResult(list));
						}
					} else { 
						JoypleLogger.d(TAG + " onestoreSendCommand : response.result.code : " + response.result.code);
						// A code that is not numeric falls back to -2000.
						try {
                            sendCommandResCode = Integer.parseInt(response.result.code);
                            sendCommandResMsg = response.result.message;
                        } catch (NumberFormatException e) {
                            sendCommandResCode = -2000;
                            sendPaymentResMsg = "Onestre v4 default error";
                        }
						mQueryInventoryListener.onResult(JoypleResult.GetFailResult(sendCommandResCode, sendCommandResMsg));
					}
				}
			}
			
			@Override
			public void onError(String identifier, String code, String message) {
				JoypleLogger.d(TAG + " onestoreSendCommand : error"
						  + " : onError() identifier:" + identifier + " code:" + code + " msg:" + message);
				sendCommandResCode = Integer.parseInt(code);
				// Unlike the payment path, every code outside -6..-1 gains -2000, so 0 becomes
				// -2000 and -11 becomes -2011.
				if (sendCommandResCode  <= -1  && -7 < sendCommandResCode) {
					sendCommandResCode = sendCommandResCode + (-2200); // 문서관련  에러코드 (-2206 ~ -2201)
				} else {
					sendCommandResCode = sendCommandResCode + (-2000); // 문서와 관련 없는 에러코드(전부 예외처리) 
				}
				sendCommandResMsg = message;

				JoypleResult<List<AItemInfo>> result = null;
				// Remapped codes -2011 to -2014 get the same fixed messages as the local checks. A
				// -12 from the store, for example, becomes -2012 with
				// ONESTORE_INVAILD_RESPONSE_DATA instead of the store's message.
				if (sendCommandResCode == -2011) {
					result = JoypleResult.GetFailResult(sendCommandResCode, "ONESTORE_UNUSUAL_ERROR_CASE");
				} else if (sendCommandResCode == -2012) {
					result = JoypleResult.GetFailResult(sendCommandResCode, "ONESTORE_INVAILD_RESPONSE_DATA");
				} else if (sendCommandResCode == -2013) {
					result = JoypleResult.GetFailResult(sendCommandResCode, "ONESTORE_REQUEST_FAILED_BUNDLE_NULL");
				} else if (sendCommandResCode == -2014) {
					result = JoypleResult.GetFailResult(sendCommandResCode, "ONESTORE_REQUEST_FAILED_REQUEST_ID_NULL");
				} else {
					result = JoypleResult.GetFailResult(sendCommandResCode, sendCommandResMsg);
				}
				mQueryInventoryListener.onResult(result);
				
			}
		});

		// The Bundle returned by sendCommandRequest is checked at once: null gives -2013, and a
		// missing or empty req.id gives -2014.
		if (req == null) {
			JoypleLogger.d(TAG + " onestoreSendCommand : req == null");
			sendCommandResCode = -2013;
			mQueryInventoryListener.onResult(JoypleResult.GetFailResult(sendCommandResCode,
					"ONESTORE_REQUEST_FAILED_BUNDLE_NULL"));
			return;
		} else {

            String requestId = req.getString("req.id");
			if (requestId == null || requestId.length() == 0) {
				JoypleLogger.d(TAG + " onestoreSendCommand : id null");
				sendCommandResCode = -2014;
				mQueryInventoryListener.onResult(JoypleResult.GetFailResult(sendCommandResCode,
						"ONESTORE_REQUEST_FAILED_REQUEST_ID_NULL"));
				return;
			} else {
				JoypleLogger.d(TAG + " onestoreSendCommand : mRequestId :" + requestId);

				// With a valid id, the Bundle's result code and message are only logged; the
				// command's outcome comes through the callback.
				JoypleLogger.d(TAG + " onestoreSendCommand : resCodeStr :" + req.get("req.rescode"));
				JoypleLogger.d(TAG + " onestoreSendCommand : ResMsg :" + req.getString("req.resmsg"));
			}
		}
	}
}
