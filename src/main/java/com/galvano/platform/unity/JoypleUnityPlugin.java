/*
 * Bridges the platform SDK to Unity. Static methods configure the SDK and run server requests
 * whose results go to a named Unity object as asyncCallSucceeded or asyncCallFailed, while the
 * singleton receives lifecycle and activity-result calls from the host activity.
 * configureWithGameInfo sets up the SDK and registers a purchase-update receiver, guarded by
 * gInitialized until onDestroy unregisters it. onResume adds a status callback once, tracked by
 * addJoypleStatus, and onPause and onResume deactivate and activate Amazon IAP. Platform events
 * reach Unity as HandleNativeEvent messages.
 */
package com.galvano.platform.unity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.galvano.android.utils.JoypleLogger;
import com.galvano.android.utils.ObjectUtils;
import com.galvano.platform.GameInfoManager;
import com.galvano.platform.Galvano;
import com.galvano.platform.GalvanoEvent;
import com.galvano.platform.GalvanoEventReceiver;
import com.galvano.platform.LogLevel;
import com.galvano.platform.account.core.Joyple;
import com.galvano.platform.account.core.JoypleActivityHelper;
import com.galvano.platform.account.core.JoypleStatusManager;
import com.galvano.platform.account.exception.JoypleRuntimeException;
import com.galvano.platform.billing.amazonutil.AmazonPurchasingListener;
import com.unity3d.player.UnityPlayer;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unity 플랫폼 Native SDK
 *
 * 플랫폼 SDK에서 관리하는 기능에 대한 전달 용도로 사용한다.
 *
 */
public class JoypleUnityPlugin extends UnityCommon {

	private static final String TAG = "[JoypleUnityPlugin]";

	private static final String ASYNC_CALL_SUCCEEDED = "asyncCallSucceeded";
	private static final String ASYNC_CALL_FAILED = "asyncCallFailed";

	public interface IabPromotionListener {
		void onPromotionEvent();
	}

	private static final String PROMOTION_INTENT_FILTER = "com.android.vending.billing.PURCHASES_UPDATED";

	/**
	 * Ignores the intent's contents and notifies the listener on every broadcast it receives.
	 */
	static class IabPromotionBroadcastReceiver extends BroadcastReceiver {
		private final IabPromotionListener mListener;

		public IabPromotionBroadcastReceiver(IabPromotionListener listener) {
			mListener = listener;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			JoypleLogger.d("onReceive !!!");

			mListener.onPromotionEvent();
		}
	}

	/**
	 * Holder idiom: the JVM creates the instance when getInstance first touches this class, so a
	 * single instance exists without explicit locking.
	 */
	private static final class JoypleUnityPluginHolder {
		public static final JoypleUnityPlugin instance = new JoypleUnityPlugin();
	}

	public static JoypleUnityPlugin getInstance() {
		return JoypleUnityPluginHolder.instance;
	}

	/**
	 * Shared static state: gInitialized is set after the receiver is registered and cleared only
	 * by a successful unregister in onDestroy. Repeated configureWithGameInfo calls therefore do
	 * not register a second receiver.
	 */
	static boolean gInitialized = false;
	static BroadcastReceiver gBroadcastReceiver;

	/**
	 * Joyple 초기화 함수
	 *
	 *
	 * @param key : Joyple Secret Key
	 * @param gameCode : Joyple Game Code
	 * @param marketCode : Joyple Market Code
	 * @param logLevel : Joyple Log Level
	 */
	public static void configureWithGameInfo(String key, int gameCode, int marketCode, int logLevel) {
		// The key check runs before anything else, so an empty key throws to the caller and leaves
		// the SDK unconfigured.
		if (ObjectUtils.isEmpty(key))  {	// Null 체크
			throw new JoypleRuntimeException("Joyple Init Error! Confirm Galvano SDK client secret.");
		}
		// These valueOf overloads take the int codes that Unity passes and turn them into the
		// enums the SDK call expects.
		LogLevel loglv = LogLevel.valueOf(logLevel);
		GameInfoManager.Market market = GameInfoManager.Market.valueOf(marketCode);

		Galvano.configureWithGlobalGameInfo(UnityPlayer.currentActivity, key, gameCode, market, loglv);

		JoypleLogger.d(TAG + "key = %s, code = %d, market = %d, log = %d", key, gameCode, marketCode, logLevel);

		/* Joyple Web Management 초기화 */
		Joyple.getInstance().initialize(UnityPlayer.currentActivity);

		// On the first configuration, or after onDestroy has cleared the flag, this registers a
		// receiver for the purchase-update action. Each broadcast forwards OnPromotionEvent to
		// Unity through BillingPlugin.
		if (gInitialized == false) {
			IntentFilter intentFilter = new IntentFilter(PROMOTION_INTENT_FILTER);
			gBroadcastReceiver = new IabPromotionBroadcastReceiver(new IabPromotionListener() {
				@Override
				public void onPromotionEvent() {
					JoypleLogger.d("Promotioncall HandleNativeEvent!!!");
					BillingPlugin.getInstance().sendMessage("HandleNativeEvent", "OnPromotionEvent");
				}
			});
			UnityPlayer.currentActivity.registerReceiver(gBroadcastReceiver, intentFilter);

			gInitialized = true;
		}

	}

	/**
	 * 글로벌 서버 정보를 요청하고 결과를 Unity 오브젝트로 전달한다.
	 *
	 * @param branchKey
	 * @param gameObjectName
	 */
	public static void requestGlobalServerInfo(String branchKey, final String gameObjectName) {
		// Success forwards the server's JSON unchanged. Failure wraps the code and text as
		// {"result":{"error":{"error_code":code,"error_message":response}}}, so only failures
		// carry the result envelope.
		Galvano.requestGlobalServerInfo(branchKey, new GalvanoEventReceiver() {

			@Override
			public void onSuccessEvent(GalvanoEvent event, JSONObject result) {
				JoypleLogger.d(TAG + "onSuccessEvent =%s, response = %s", event.name(), result.toString());

				UnityPlayer.UnitySendMessage(gameObjectName, ASYNC_CALL_SUCCEEDED, result.toString());
			}

			@Override
			public void onFailedEvent(GalvanoEvent event, int code, String response) {
				JoypleLogger.d(TAG + "onFailedEvent =%s, code = %d, response = %s", event.name(), code, response);

				JSONObject responseObject = new JSONObject();
				JSONObject event_response = new JSONObject();
				JSONObject error_response = new JSONObject();
				try {
					error_response.put("error_code", code);
					error_response.put("error_message", response);
					event_response.put("error", error_response);
					responseObject.put("result", event_response);
				} catch (JSONException e) {
					JoypleLogger.d(TAG + "JSONException = %s", e.getMessage());
				}

				UnityPlayer.UnitySendMessage(gameObjectName, ASYNC_CALL_FAILED, responseObject.toString());
			}
		});

	}

	/**
	 * 약관 URL을 요청하고 결과를 Unity 오브젝트로 전달한다.
	 *
	 * @param language
	 * @param gameObjectName
	 */
	public static void GetPolicyURL(String language, final String gameObjectName) {
		// The envelope here differs: success sends {"result":result}, while failure sends
		// {"error":{...}} at the top level with no result key.
		Galvano.getPolicyURL(language, new GalvanoEventReceiver() {

			@Override
			public void onSuccessEvent(GalvanoEvent event, JSONObject result) {
				JoypleLogger.d(TAG + "onSuccessEvent =%s, response = %s", event.name(), result.toString());

				JSONObject responseObject = new JSONObject();
				try {
					responseObject.put("result", result);
				} catch (JSONException e) {
					JoypleLogger.d(TAG + "JSONException = %s", e.getMessage());
				}

				UnityPlayer.UnitySendMessage(gameObjectName, ASYNC_CALL_SUCCEEDED, responseObject.toString());
			}

			@Override
			public void onFailedEvent(GalvanoEvent event, int code, String response) {
				JoypleLogger.d(TAG + "onFailedEvent =%s, code = %d, response = %s", event.name(), code, response);

				JSONObject responseObject = new JSONObject();
				JSONObject error_response = new JSONObject();

				try {
					error_response.put("error_code", code);
					error_response.put("error_message", response);
					responseObject.put("error", error_response);
				} catch (JSONException e) {
					JoypleLogger.d(TAG + "JSONException = %s", e.getMessage());
				}

				UnityPlayer.UnitySendMessage(gameObjectName, ASYNC_CALL_FAILED, responseObject.toString());
			}
		});
	}

	/**
	 * ONE Store 관련 - Release 런칭시 true로 설정할 것.
	 * @param isReleaseMode
	 */
	public static void SetIsOneStoreIapReleaseMode(boolean isReleaseMode) {
		Galvano.setIsOneStoreIapReleaseMode(isReleaseMode);
	}

	/**
	 * Called from the host activity's onResume. compareAndSet makes the status callback
	 * registration happen once; later resumes skip it until onDestroy clears addJoypleStatus.
	 */
	void onResume(Activity mainActivity) {
		JoypleActivityHelper.getInstance().onResume(mainActivity);

		// Amazon IAP is activated only when the SDK reports a static context and the market is
		// AMAZON. onPause deactivates it under the same test.
		if ( Galvano.getStaticContext() != null && Galvano.getMarket() == GameInfoManager.Market.AMAZON ) {
			AmazonPurchasingListener.getInstance().getAmazonIapManager().activate();
		}

		if ( addJoypleStatus.compareAndSet(false, true) ) {
			JoypleStatusManager.getInstance().addStatusCallback(joypleStatusCallback);
		}
	}

	void onActivityResult(int requestCode, int resultCode, Intent data) {
		JoypleLogger.d(TAG + "onActivityResult request = %d, resultCode = %d", requestCode, resultCode);

		// The helper gets the first chance at the result. The request-code 15002 branch maps
		// result codes to Unity events only when the helper reports the result as not its own.
		boolean isEventResponse = JoypleActivityHelper.getInstance().onActivityResult(UnityPlayer.currentActivity, requestCode, resultCode, data);
		if ( isEventResponse == false ) {
			// Galvano view request code and its result codes
			if ( requestCode == 15002 ) {
				if ( resultCode == 15004 ) {
					sendMessage("HandleNativeEvent", "OnWithdraw");
				}
				else if ( resultCode == 15008 ) {
					sendMessage("HandleNativeEvent", "OnChangedEmailPassword");
				}
				else if ( resultCode == 15009 ) {
					// Example: status 1 with extras userkey "u", account_id "a" and no dup_type
					// yields
					// {"result":{"status":1,"eventKey":"OnDuplicateAccount","data":{"userkey":"u","account_id":"a","dup_type":2}}}.
					// Any other status puts errorCode (default 0) and errorType under error
					// instead.
					int status = data.getIntExtra("status", 0);
					JSONObject data_response = new JSONObject();
					JSONObject result_response = new JSONObject();
					JSONObject response = new JSONObject();
					JSONObject error_response = new JSONObject();

					try {
						response.put("status", status);
						response.put("eventKey", "OnDuplicateAccount");
						if(status == 1) {
							String userkey = data.getStringExtra("userkey");
							String account_id = data.getStringExtra("account_id");
							int dup_type = data.getIntExtra("dup_type", 2);
							data_response.put("userkey",userkey);
							data_response.put("account_id",account_id);
							data_response.put("dup_type",dup_type);

							response.put("data", data_response);
						} else {
							int errorCode = data.getIntExtra("errorCode", 0);
							String errorType = data.getStringExtra("errorType");
							error_response.put("error_code", errorCode);
							error_response.put("error_message", errorType);

							response.put("error", error_response);
						}
						result_response.put("result", response);
					} catch (JSONException e) {
						JoypleLogger.d(TAG + "JSONException = %s", e.getMessage());
					}

					// This message goes to a fixed object name and carries JSON, unlike the
					// sendMessage calls beside it, which pass only an event name.
					UnityPlayer.UnitySendMessage("JoypleManager", "HandleNativeEvent", result_response.toString());
				}
				else {
					// Any other result code for this request, including a plain cancel, is
					// reported as OnClosedMain.
					sendMessage("HandleNativeEvent", "OnClosedMain");
				}
			}
		}
	}

	void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		JoypleActivityHelper.getInstance().onRequestPermissionsResult(UnityPlayer.currentActivity, requestCode, permissions, grantResults);
	}


	void onPause() {
		JoypleActivityHelper.getInstance().onPause();

		if ( Galvano.getStaticContext() != null && Galvano.getMarket() == GameInfoManager.Market.AMAZON ) {
			AmazonPurchasingListener.getInstance().getAmazonIapManager().deactivate();
		}
	}

	void onDestroy() {
		BillingPlugin.getInstance().stopService();

		// Unregistering only when registered avoids the IllegalArgumentException that Android
		// throws for an unknown receiver. If the exception is thrown anyway, the flag stays true
		// and only a log line records it.
		if (gBroadcastReceiver != null && gInitialized) {
			try {
				UnityPlayer.currentActivity.unregisterReceiver(gBroadcastReceiver);
				gInitialized = false;
			}
			catch (IllegalArgumentException exception) {
				JoypleLogger.d(TAG + ", %s", exception.getMessage());
			}
		}

		// Resetting addJoypleStatus lets the next onResume register the callback again.
		JoypleStatusManager.getInstance().removeStatusCallback(this.joypleStatusCallback);
		addJoypleStatus.set(false);
	}

	private static AtomicBoolean addJoypleStatus = new AtomicBoolean();

	/**
	 * Maps four SDK status values to Unity event names; any other status is ignored.
	 */
	private JoypleStatusManager.StatusCallback joypleStatusCallback = new JoypleStatusManager.StatusCallback() {
		@Override
		public void notityStatus(JoypleStatusManager.Status status) {
			switch ( status ) {
				case JOYPLE_POLICY_START: {
					sendMessage("HandleNativeEvent", "OnPolicyStart");
					break;
				}
				case JOYPLE_POLICY_SHOW: {
					sendMessage("HandleNativeEvent", "OnPolicyShow");
					break;
				}
				case JOYPLE_POLICY_END: {
					sendMessage("HandleNativeEvent", "OnPolicyEnd");
					break;
				}
				case JOYPLE_AUTH_SHOW: {
					sendMessage("HandleNativeEvent", "OnAuthShow");
					break;
				}
				default:
					break;
			}
		}
	};

}
