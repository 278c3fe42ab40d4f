/*
 * Obtains a push registration token and sends it, along with push settings, to the platform server
 * through a process-wide singleton. On devices whose manufacturer is Amazon the token comes from
 * Amazon Device Messaging; on all others it comes from Firebase Cloud Messaging. The token is
 * stored in mRegistrationId by the ADM lookup, the Firebase success listener or onReceiveResult.
 * RequestRegisterPushToken sets the availability flag that the status, query and send requests
 * check, so it must run with a token first. Local pushes are either shown at once or scheduled
 * with AlarmManager under their event ID, and scheduled IDs are kept in shared preferences so they
 * can be cancelled later.
 */
package com.galvano.platform.message;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.amazon.device.messaging.ADM;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.galvano.platform.Joyple;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.account.model.JoypleUser;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.internal.net.JoypleServerResponseHandler;
import com.galvano.platform.common.internal.net.http.AbstractRequest;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.JSONRequestRunner;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.ApplicationUtils;
import com.galvano.platform.common.utils.DeviceUtilsManager;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.utils.ObjectUtils;
import com.galvano.platform.message.internal.JoypleNotificationHandler;
import com.galvano.platform.message.internal.RegistrationResultReceiver;
import com.galvano.platform.message.local.JoypleLocalPushReceiver;
import com.galvano.platform.message.model.JoyplePushMessage;
import com.galvano.platform.message.model.PushStatus;
import com.galvano.platform.message.model.RegistrationID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class JoypleMessageImpl implements RegistrationResultReceiver.IRegistrationReceiver {
	/**
	 * Class tag that every log line in this class starts with.
	 */
	private static final String TAG = JoypleUtil.GetClassTagName(JoypleMessageImpl.class);

	public static final String PROPERTY_REG_ID = "registration_id";
	public static final String PROPERTY_SERVICE_TAG = "service_tag";

	/**
	 * Guards Initialize so provider setup runs once; every early failure in startFCMService and
	 * startADMService sets it back to false so a later Initialize can try again.
	 */
	private boolean mbReceiverRegistered = false;
	/**
	 * Set by RequestRegisterPushToken and true only if a token was present at that call, whatever
	 * the server answered; RequestUpdatePushStatus, RequestPushStatus and RequestSendMessage
	 * refuse to run while it is false, but RequestUnregisterPushToken does not check it.
	 */
	private boolean mbPushAvailable = false;

	/**
	 * Created in Initialize; until then GetReceiver returns null and onReceiveResult ignores every
	 * result.
	 */
	private RegistrationResultReceiver mReceiver;
	/**
	 * Set in startADMService and cleared to null if ADM setup throws.
	 */
	private ADM mAmazonDeviceMessaging;

	/**
	 * Empty until SetFcmSenderId; startFCMService stops while it is empty and otherwise passes it
	 * to FirebaseOptions as the application ID.
	 */
	private String mFcmSenderId = "";
	/**
	 * Current device token, where empty means none; RequestRegisterPushToken and GetRegistrationID
	 * both depend on it.
	 */
	private String mRegistrationId = "";

	/**
	 * Holder idiom: the JVM creates INSTANCE only when GetInstance first touches this class, and
	 * class initialisation makes that creation happen exactly once.
	 */
	private static final class MessageImplHolder {
		static final JoypleMessageImpl INSTANCE = new JoypleMessageImpl();
	}

	public static JoypleMessageImpl GetInstance() {
		return MessageImplHolder.INSTANCE;
	}

	/**
	 * The flag is set before the provider starts because the failure paths reset it; a retry
	 * builds a new receiver.
	 */
	public void Initialize(Activity context) {
		if (!mbReceiverRegistered) {
			// A Handler with no arguments binds to the Looper of the calling thread, so receiver
			// results are posted back to that thread.
			mReceiver = new RegistrationResultReceiver(new Handler());
			mReceiver.setReceiver(this);

			mbReceiverRegistered = true;
			if (isAmazonDevice()) {
				startADMService(context);
			} else {
				startFCMService(context);
			}
		}
	}

	/**
	 * FCM Sender Id를 설정합니다.
	 *
	 * @param senderIDs
	 */
	public void SetFcmSenderId(Activity context, String senderIDs) {
		// Stored before Initialize because startFCMService reads it; if an earlier Initialize
		// already got past its checks, the guard skips setup and the new ID is not used.
		mFcmSenderId = senderIDs;
		JoypleLogger.i(TAG + "FCM SenderID : " + senderIDs);
		Initialize(context);
	}

	public void SetNotificationIconStyle(Context context, String iconName, String iconStyle) {
		JoypleSharedPreferenceManager.setNotificationIconName(context, iconName, iconStyle);
	}

	/**
	 * 푸쉬 토큰 등록
	 */
	public void RequestRegisterPushToken(Activity Activity, String loginUserKey, IJoypleResultCallback<Void> callback) {
		// Marked available first and cleared again if no token exists yet, in which case the
		// callback receives a -500 failure without any network call.
		mbPushAvailable = true;
		if (TextUtils.isEmpty(mRegistrationId)) {
			String errorMessage = isAmazonDevice() ? "ADM RegId is NULL!" : "FCM RegId is NULL!";
			JoypleLogger.d(TAG + "%s", errorMessage);
			if (callback != null) {
				callback.onResult(JoypleResult.GetFailResult(-500, errorMessage));
			}
			mbPushAvailable = false;
			return;
		}

		RequestRegisterPushToken(Activity, loginUserKey, mRegistrationId, callback);
	}

	/**
	 * Unlike the other requests, this one accepts a null callback, because every use of it is
	 * null-checked.
	 */
	public void RequestRegisterPushToken(Activity activity, String loginUserKey, String token, final IJoypleResultCallback<Void> callback) {
		// request params
		HashMap<String, Object> params = new HashMap<>();
		params.put("userkey", loginUserKey);
		params.put("game_code", JoypleGameInfoManager.GetInstance().getGameCode());
		params.put("market", JoypleGameInfoManager.GetInstance().getMarket().getMarketCode(false));
		params.put("token", token);
		params.put("mcc", DeviceUtilsManager.getMcc(activity));
		params.put("lan", JoypleGameInfoManager.GetInstance().getJoypleLanguage());

		// make request
		AbstractRequest.Builder builder = new AbstractRequest.Builder(JoypleMessageAPI.GALVANO_PUSH_SETTING_API)
				.method(HttpMethod.POST)
				.addParameters(params);

		JSONRequestRunner runner = new JSONRequestRunner(builder);
		// A failed server result is forwarded unchanged as a failure; any success maps to an empty
		// success result.
		runner.call(new JoypleServerResponseHandler(TAG + "RequestRegisterPushToken", new IJoypleResultCallback<JSONObject>() {
			@Override
			public void onResult(final JoypleResult<JSONObject> jsonObjectResult) {
				if (jsonObjectResult.isSuccess() == false) {
					if (callback != null) {
						callback.onResult(JoypleResult.GetFailResult(jsonObjectResult));
					}
					return;
				}
				// 성공
				if (callback != null) {
					callback.onResult(JoypleResult.GetSuccessResult());
				}
			}
		}));
	}

	public void RequestUnregisterPushToken(final IJoypleResultCallback<Void> callback) {
		// The user comes from Joyple.User here, while the other status requests read the key from
		// Profile.
		JoypleUser joypleUser = Joyple.User.GetLocalUser();
		if (joypleUser == null) {
			JoypleLogger.d(TAG + "UserKey is null");
			// The callback is required here, since it is called without a null check.
			callback.onResult(JoypleResult.GetFailResult(-500, "UserKey is null!!!"));
			return;
		}

		// Uses the same endpoint as RequestUpdatePushStatus but with the fixed status 0x01.
		AbstractRequest.Builder builder = new AbstractRequest.Builder(JoypleMessageAPI.GALVANO_PUSH_UDATED_STATUS_API)
				.method(HttpMethod.POST)
				.addParameters("userkey", joypleUser.getUserKey())
				.addParameters("game_code", JoypleGameInfoManager.GetInstance().getGameCode())
				.addParameters("status", 0x01);

		JSONRequestRunner runner = new JSONRequestRunner(builder);
		runner.call(new JoypleServerResponseHandler(TAG + "requestUnregisterPushToken", new IJoypleResultCallback<JSONObject>() {
			@Override
			public void onResult(final JoypleResult<JSONObject> jsonObjectResult) {
				if (jsonObjectResult.isSuccess() == false) {
					callback.onResult(JoypleResult.GetFailResult(jsonObjectResult));
					return;
				}
				// 성공
				callback.onResult(JoypleResult.GetSuccessResult());
			}
		}));
	}

	/**
	 * 푸쉬 수신정보 변경하기
	 */
	public void RequestUpdatePushStatus(final PushStatus pushStatus, final IJoypleResultCallback<Void> callback) {
		if (mbPushAvailable == false) {
			JoypleLogger.d(TAG + "Push Serivce is not ready!!!");
			callback.onResult(JoypleResult.GetFailResult(-500, "Push Serivce is not ready!!!"));
			return;
		}

		// Checked after the availability flag, so a missing token is reported before a missing
		// login.
		String loginUserKey = Profile.getLoginUserKey();
		if (TextUtils.isEmpty(loginUserKey)) {
			JoypleLogger.d(TAG + "UserKey is null");
			callback.onResult(JoypleResult.GetFailResult(-500, "UserKey is null!!!"));
			return;
		}

		AbstractRequest.Builder builder = new AbstractRequest.Builder(JoypleMessageAPI.GALVANO_PUSH_UDATED_STATUS_API)
				.method(HttpMethod.POST)
				.addParameters("userkey", loginUserKey)
				.addParameters("game_code", JoypleGameInfoManager.GetInstance().getGameCode())
				.addParameters("status", pushStatus.getValue());

		JSONRequestRunner runner = new JSONRequestRunner(builder);
		runner.call(new JoypleServerResponseHandler(TAG + "requestUpdatePushStatus", new IJoypleResultCallback<JSONObject>() {
			@Override
			public void onResult(final JoypleResult<JSONObject> jsonObjectResult) {
				if (jsonObjectResult.isSuccess() == false) {
					callback.onResult(JoypleResult.GetFailResult(jsonObjectResult));
					return;
				}
				// 성공
				callback.onResult(JoypleResult.GetSuccessResult());
			}
		}));
	}

	/**
	 * 푸쉬 수신정보 가져오기
	 */
	public void RequestPushStatus(final IJoypleResultCallback<PushStatus> callback) {
		if (mbPushAvailable == false) {
			JoypleLogger.d(TAG + "Push Serivce is not ready!!!");
			callback.onResult(JoypleResult.GetFailResult(-500, "Push Serivce is not ready!!!"));
			return;
		}

		String loginUserKey = Profile.getLoginUserKey();
		if (TextUtils.isEmpty(loginUserKey)) {
			JoypleLogger.d(TAG + "UserKey is null");
			callback.onResult(JoypleResult.GetFailResult(-500, "UserKey is null!!!"));
			return;
		}

		// Read-only query sent as GET with only the user key and game code.
		AbstractRequest.Builder builder = new AbstractRequest.Builder(JoypleMessageAPI.GALVANO_PUSH_STATUS_API)
				.method(HttpMethod.GET)
				.addParameters("userkey", loginUserKey)
				.addParameters("game_code", JoypleGameInfoManager.GetInstance().getGameCode());

		JSONRequestRunner runner = new JSONRequestRunner(builder);
		runner.call(new JoypleServerResponseHandler(TAG + "requestPushStatus", new IJoypleResultCallback<JSONObject>() {
			@Override
			public void onResult(final JoypleResult<JSONObject> jsonObjectResult) {
				if (jsonObjectResult.isSuccess() == false) {
					callback.onResult(JoypleResult.GetFailResult(jsonObjectResult));
					return;
				}

				// 성공
				PushStatus pushStatus;
				// Only status 0x02 maps to PUSH_OFF; optInt returns 0 for a missing or non-numeric
				// field, so {"status":1} and {} both give PUSH_ON.
				if (jsonObjectResult.getContent().optInt("status") == 0x02) {
					pushStatus = PushStatus.PUSH_OFF;
				} else {
					pushStatus = PushStatus.PUSH_ON;
				}
				callback.onResult(JoypleResult.GetSuccessResult(pushStatus));
			}
		}));
	}

	/**
	 * 각 개인에게 푸쉬알림 메시지를 전송합니다.
	 */
	public void RequestSendMessage(String userKeyList, String title, String bodyText, final IJoypleResultCallback<Void> callback) {
		// There is no login check here; the recipients are passed as one string in userkey_list.
		if (mbPushAvailable == false) {
			JoypleLogger.d(TAG + "Push Serivce is not ready!!!");
			callback.onResult(JoypleResult.GetFailResult(-500, "Push Serivce is not ready!!!"));
			return;
		}

		AbstractRequest.Builder builder = new AbstractRequest.Builder(JoypleMessageAPI.GALVANO_PUSH_EACH_SEND_API)
				.method(HttpMethod.POST)
				.addParameters("userkey_list", userKeyList)
				.addParameters("game_code", JoypleGameInfoManager.GetInstance().getGameCode())
				.addParameters("title", title)
				.addParameters("body", bodyText);

		JSONRequestRunner runner = new JSONRequestRunner(builder);
		runner.call(new JoypleServerResponseHandler(TAG + "requestSendMessage", new IJoypleResultCallback<JSONObject>() {
			@Override
			public void onResult(final JoypleResult<JSONObject> jsonObjectResult) {
				if (jsonObjectResult.isSuccess() == false) {
					callback.onResult(JoypleResult.GetFailResult(jsonObjectResult));
					return;
				}

				// 성공
				callback.onResult(JoypleResult.GetSuccessResult());
			}
		}));
	}

	/**
	 * 로컬 푸쉬 등록
	 *
	 * @param context      콘텍스트
	 * @param localEventID 로컬 이벤트 ID
	 * @param popup        팝업여부 , true일 경우 팝업으로 , false 일경우 노티알림 띄웁니다.
	 * @param second       몇초뒤에 띄울것인지 설정(단위:초)
	 * @param title        팝업으로 표시할 제목
	 * @param contents     팝업으로 표시할 내용
	 */
	public void SendLocalPush(Context context, int localEventID, boolean popup, long second, String title, String contents) {
		Bundle bundle = new Bundle();
		// Display type 1 requests a popup and 2 a notification, as the popup parameter describes.
		bundle.putInt("display_type", (popup ? 1 : 2));
		bundle.putString("title", title);
		bundle.putString("body", contents);
		bundle.putInt("local_push_event_id", localEventID);

		// Zero or a negative delay shows the message at once through the notification handler; no
		// alarm is set and the ID is not stored.
		if (second <= 0L) {
			JoyplePushMessage pushMessage = new JoyplePushMessage(context, bundle);
			JoypleNotificationHandler.GetInstance().onReceive(context, pushMessage);
		} else {
			// The action and target class must match those in CancelLocalPush so that both build
			// the same PendingIntent.
			Intent intent = new Intent("com.galvano.platform.push.LOCAL_PUSH_RECEIVE");
			intent.setClass(context, JoypleLocalPushReceiver.class);
			intent.putExtras(bundle);

			// The event ID is the request code, so each ID gets its own PendingIntent; with
			// FLAG_UPDATE_CURRENT, scheduling an ID again replaces the extras, and AlarmManager
			// replaces the earlier alarm for the same PendingIntent.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, localEventID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			if (alarmManager != null) {
				// From API 19, set may be delivered late, so setExact is used there to keep the
				// requested time.
				if (Build.VERSION.SDK_INT >= 19) {
					// The trigger uses wall-clock time: second = 60 gives now + 60,000 ms, and
					// RTC_WAKEUP wakes the device.
					alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (second * 1000L), pendingIntent);
				} else {
					alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (second * 1000L), pendingIntent);
				}
			}

			// Only scheduled pushes are recorded, which is what CancelAlllocalPush walks.
			JoypleSharedPreferenceManager.addLocalPushEventID(context, localEventID);
		}
	}

	/**
	 * 로컬 푸쉬 취소
	 *
	 * @param context      콘텍스트
	 * @param localEventID 로컬 이벤트 ID
	 */
	public void CancelLocalPush(Context context, int localEventID) {
		// PendingIntent matching ignores extras, so this bare intent with the same action, class
		// and request code finds the scheduled one.
		Intent intent = new Intent("com.galvano.platform.push.LOCAL_PUSH_RECEIVE");
		intent.setClass(context, JoypleLocalPushReceiver.class);

		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, localEventID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (alarmManager != null) {
			alarmManager.cancel(pendingIntent);
		}

		// The ID is removed from preferences even if no alarm service was available.
		JoypleSharedPreferenceManager.removeLocalPushEventID(context, localEventID);
	}

	/**
	 * 저장된 모든 로컬 푸쉬 취소
	 *
	 * @param context 콘텍스트
	 */
	public void CancelAlllocalPush(Context context) {
		// Each stored ID goes through CancelLocalPush, which cancels its alarm and removes it from
		// preferences.
		for (Integer eventId : JoypleSharedPreferenceManager.getLocalPushEventIDs(context)) {
			CancelLocalPush(context, eventId);
		}
	}

	/**
	 * @return 등록 ID, 등록 ID가 없으면 null 반환
	 */
	public RegistrationID GetRegistrationID() {
		// Null when no token is held; otherwise the type follows the device manufacturer, not the
		// provider that produced the token.
		if (ObjectUtils.isEmpty(mRegistrationId)) {
			return null;
		}
		if (isAmazonDevice()) {
			return new RegistrationID(RegistrationID.TYPE.ADM, mRegistrationId);
		} else {
			return new RegistrationID(RegistrationID.TYPE.FCM, mRegistrationId);
		}
	}

	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		if (mReceiver == null) {
			return;
		}

		// Activity.RESULT_OK is -1 and replaces the stored token; codes 0 and 1 are only logged
		// and leave it unchanged.
		if (resultCode == Activity.RESULT_OK) {
			JoypleLogger.d(TAG + "Registration is RESULT_OK");
			// The stored token becomes whatever the bundle holds under PROPERTY_REG_ID.
			mRegistrationId = resultData.getString(PROPERTY_REG_ID);
		} else if (resultCode == 0) {
			JoypleLogger.d(TAG + "Registration from FCM RESULT_CANCELED.");
		} else if (resultCode == 1) {
			JoypleLogger.d(TAG + "Registration from FCM was null or empty.");
		}
	}

	/**
	 * Null until Initialize has run.
	 */
	public RegistrationResultReceiver GetReceiver() {
		return mReceiver;
	}

	/**
	 * 아마존 제품인지 확인합니다.
	 */
	private boolean isAmazonDevice() {
		// Case-sensitive exact match on the manufacturer string, evaluated again on each call.
		boolean isExist = Build.MANUFACTURER.equals("Amazon");
		return isExist;
	}

	/**
	 * @param context 콘텍스트
	 *                FCM을 이용해서 디바이스 토큰 정보를 가져옴
	 */
	private void startFCMService(final Context context) {
		// Without a sender ID the flag is reset, so calling SetFcmSenderId later retries setup.
		if (TextUtils.isEmpty(mFcmSenderId)) {
			JoypleLogger.d(TAG + "FCM SenderId is null!");
			mbReceiverRegistered = false;
			return;
		}

		// 1. 구글서비스 지원 여부 체크
		if (isFCMAvailableServices(context) == false) {
			JoypleLogger.d(TAG + "FCM service is not available!");
			mbReceiverRegistered = false;
			return;
		}

		// 2. 구글서비스 사용 가능시 FCM token을 수신
		try {
			boolean initializedDefaultApp = false;
			// Firebase may already have a default app; the code initialises one only if none is
			// named DEFAULT_APP_NAME, because initialising the default name twice throws.
			List<FirebaseApp> apps = FirebaseApp.getApps(context);
			if (!apps.isEmpty()) {
				for (FirebaseApp app : apps) {
					if (app.getName().equals(FirebaseApp.DEFAULT_APP_NAME))
						initializedDefaultApp = true;
				}
			}
			if (!initializedDefaultApp) {
				FirebaseApp.initializeApp(context, new FirebaseOptions.Builder().setApplicationId(mFcmSenderId).build());
			}
			// The token arrives asynchronously and only through the success listener; a failure or
			// empty token leaves mRegistrationId unchanged while mbReceiverRegistered stays true.
			FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
				@Override
				public void onSuccess(InstanceIdResult instanceIdResult) {
					String token = instanceIdResult.getToken();
					if (!ObjectUtils.isEmpty(token)) {
						mRegistrationId = token;
						JoypleLogger.d("FCM Token : " + token);
					}
				}
			});
		} catch (Exception e) {
			// An exception during Firebase setup is only logged, and the flag is not reset, so
			// Initialize will not retry.
			JoypleLogger.d(TAG + "FirebaseApp init failed!!!");
			e.printStackTrace();
		}
	}

	private boolean isFCMAvailableServices(Context context) {
		// Cheapest checks first: the libraries must be present before Play services is queried.
		if (ApplicationUtils.existsGoogleLib() == false || ApplicationUtils.existsFCMLib() == false) {
			return false;
		}

		GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
		final int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(context);
		if (resultCode != ConnectionResult.SUCCESS) {
			return false;
		}

		// check permission
		PackageManager manager = context.getPackageManager();
		List<String> permissions = new ArrayList<String>();
		// Each permission listed must pass DeviceUtilsManager.isValidPermissions, or FCM is
		// reported as unavailable.
		permissions.add("com.google.android.c2dm.permission.RECEIVE");
		boolean checkPermissionsResult = DeviceUtilsManager.isValidPermissions(context, permissions);
		JoypleLogger.d(TAG + "CheckPermissionsResult : " + checkPermissionsResult);
		if (checkPermissionsResult == false) {
			return false;
		}

		// check Service Intent
		String packageName = context.getPackageName();
		// Looks for a service handling the Firebase messaging action with this package as
		// category; none found means FCM is unavailable.
		Intent receiveIntent = new Intent("com.google.firebase.MESSAGING_EVENT");
		receiveIntent.addCategory(packageName);
		List<ResolveInfo> services = manager.queryIntentServices(receiveIntent, 0);
		if (services.isEmpty() == true) {
			JoypleLogger.d(TAG + "FCM Intent Service not set. : " + receiveIntent);
			return false;
		} else if (services.size() > 1) {
			JoypleLogger.d(TAG + "Multiple FCM Intent Service is set.!!!!!!!!");
            for (ResolveInfo resolveInfo : services) {
                if (resolveInfo.serviceInfo.name.contains("push.fcm")) {
                    String error = "JoypleSDK does not allow " + resolveInfo.serviceInfo.name + ".  Delete that value from AndroidManifest.xml";
                    JoypleLogger.d(TAG + error);
                    throw new RuntimeException(error);
                }
            }
        }

		return true;
	}

	/**
	 * @param context 콘텍스트
	 *                ADM 등록 요청함(디바이스 토큰 정보 가져옴)
	 */
	private void startADMService(Context context) {
		if (isADMAvailableServices(context) == false) {
			mbReceiverRegistered = false;
			return;
		}

		try {
			mAmazonDeviceMessaging = new ADM(context);
			// An existing ADM registration ID is reused; if there is none, startRegister is called
			// and this method leaves mRegistrationId empty.
			if (mAmazonDeviceMessaging.isSupported()) {
				mRegistrationId = mAmazonDeviceMessaging.getRegistrationId();
				if (TextUtils.isEmpty(mRegistrationId)) {
					mAmazonDeviceMessaging.startRegister();
				}
			}
		} catch (Exception e) {
			// Any ADM setup exception clears the client and resets the flag so a later Initialize
			// can retry.
			mAmazonDeviceMessaging = null;
			mbReceiverRegistered = false;
			JoypleLogger.d(TAG + "ADM init fail!!");
		}
	}

	private boolean isADMAvailableServices(Context context) {
		try {
			// Throws ClassNotFoundException if ADM libraries are not available.
			Class.forName("com.amazon.device.messaging.ADM");
			PackageManager manager = context.getPackageManager();

			// check permission
			List<String> permissions = new ArrayList<String>();
			// Both the app-specific ADM permission and the ADM receive permission must pass.
			permissions.add(context.getPackageName() + ".permission.RECEIVE_ADM_MESSAGE");
			permissions.add("com.amazon.device.messaging.permission.RECEIVE");
			boolean checkPermissionsResult = DeviceUtilsManager.isValidPermissions(context, permissions);
			JoypleLogger.d(TAG + "CheckPermissionsResult : " + checkPermissionsResult);
			if (checkPermissionsResult == false) {
				return false;
			}

			// check BroadcastReceiver Intent
			String packageName = context.getPackageName();
			// Requires a broadcast receiver for the ADM receive action with this package as
			// category.
			Intent receiveIntent = new Intent("com.amazon.device.messaging.intent.RECEIVE");
			receiveIntent.addCategory(packageName);
			if (manager.queryBroadcastReceivers(receiveIntent, 0).isEmpty() == true) {
				JoypleLogger.d(TAG + "ADM BroadcastReceiver not set. : " + receiveIntent);
				return false;
			}
			return true;
		} catch (ClassNotFoundException e) {
			// Only ClassNotFoundException is caught here; other exceptions propagate to
			// startADMService, which calls this method outside its try.
			JoypleLogger.e(e, TAG + ", ADM Not Found %s", e.getMessage());
		}

		return false;
	}
}
