/*
 * Static bridge methods called from the Unity side, each using UnityPlayer.currentActivity as its
 * shared context. They schedule and cancel local notifications through AlarmManager and query
 * device, network and process state. They also toggle the keep-screen-on flag, copy text to the
 * clipboard, and show a dialog whose button choice is sent back to Unity. A push token is posted
 * to the push server, and GalvanoNotificationResponseHandler2 routes the JSON reply to success or
 * failure callbacks. Methods that change the window or clipboard through runOnUiThread are queued
 * for the UI thread; the rest run on the caller's thread, so gpgsIsCaptureSupported and getGAID
 * block it.
 */
package com.galvano.oceansandempires;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.Tasks;
import com.galvano.android.http.AbstractRequest;
import com.galvano.android.http.HttpMethod;
import com.galvano.android.http.JSONRequestRunner;
import com.galvano.android.http.OkHttpException;
import com.galvano.android.http.RequestRunner;
import com.galvano.android.http.ResponseListener;
import com.galvano.platform.common.utils.DeviceUtilsManager;
import com.galvano.oceansandempires.process.AndroidAppProcess;
import com.galvano.oceansandempires.process.AndroidProcesses;
import com.galvano.platform.Joyple;
import com.galvano.platform.common.server.JoypleServer;
import com.galvano.platform.common.GalvanoEvent;
import com.galvano.platform.common.GalvanoEventReceiver;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class COFPlugin {
	/**
	 * Schedules a one-shot RTC_WAKEUP alarm time_ms milliseconds after now; for example, time_ms
	 * 60000 fires one minute after the call. The id is carried as an extra for the receiver and
	 * also serves as the PendingIntent request code, which is what lets CancelLocalPush find this
	 * alarm again.
	 */
	public static void SendLocalPush(int id, long time_ms, String title, String message) {
		Intent intent = new Intent(UnityPlayer.currentActivity, LocalPushBroadcastReceiver.class);
		intent.putExtra("title", title);
		intent.putExtra("msg", message);
		intent.putExtra("id", id);
		PendingIntent sender = PendingIntent.getBroadcast(UnityPlayer.currentActivity, id, intent, PendingIntent.FLAG_ONE_SHOT);
		AlarmManager am = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Activity.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time_ms, sender);
	}

	/**
	 * Rebuilds a PendingIntent with the same component and request code as SendLocalPush. Extras
	 * take no part in PendingIntent matching, so leaving out title and msg still matches the
	 * scheduled alarm, and cancel removes it.
	 */
	public static void CancelLocalPush(int id) {
		Intent intent = new Intent(UnityPlayer.currentActivity, LocalPushBroadcastReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(UnityPlayer.currentActivity, id, intent, PendingIntent.FLAG_ONE_SHOT);
		AlarmManager am = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Activity.ALARM_SERVICE);
		am.cancel(pendingIntent);
	}

	/**
	 * Returns "" when there is no connection info. WifiInfo may return the SSID wrapped in double
	 * quotes when it decodes as UTF-8.
	 */
	public static String GetWifiSSID() {
		WifiManager wifiManager = (WifiManager) UnityPlayer.currentActivity.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (wifiInfo != null)
			return wifiInfo.getSSID();
		else
			return "";
	}

	/**
	 * Launches the Play Games capture overlay with request code 0 once the overlay-intent task
	 * succeeds. Nothing happens when the user is signed out, when no last account exists, or when
	 * the task fails; exceptions are only logged.
	 */
	public static void gpgsShowVideoOverlayRecord() {
		try {
			Log.d("Unity", "gpgsShowVideoOverlayRecord " + Joyple.GooglePlayGame.IsLoginIn());
			if (Joyple.GooglePlayGame.IsLoginIn()) {
				GoogleSignInAccount googleAccount = GoogleSignIn.getLastSignedInAccount(UnityPlayer.currentActivity);
				if (googleAccount != null) {
					Games.getVideosClient(UnityPlayer.currentActivity, googleAccount).getCaptureOverlayIntent()
							.addOnSuccessListener(intent -> UnityPlayer.currentActivity.startActivityForResult(intent, 0));
				}
			}
		} catch (Exception e) {
			Log.w("GooglePlayServices", "gpgsShowVideoOverlayRecord," + e.getMessage());
		}
	}

	public static boolean gpgsIsCaptureSupported() {
		boolean result = false;
		try {
			Log.d("Unity", "gpgsIsCaptureSupported " + Joyple.GooglePlayGame.IsLoginIn());
			if (Joyple.GooglePlayGame.IsLoginIn()) {
				GoogleSignInAccount googleAccount = GoogleSignIn.getLastSignedInAccount(UnityPlayer.currentActivity);
				if (googleAccount != null) {
					// Tasks.await blocks the calling thread until the check finishes. On the main
					// thread it throws, and the catch then leaves result false, the same as the
					// signed-out case.
					result = Tasks.await(Games.getVideosClient(UnityPlayer.currentActivity, googleAccount).isCaptureSupported());
				}
			}
		} catch (Exception e) {
			Log.w("GooglePlayServices", "gpgsIsCaptureSupported," + e.getMessage());
		}

		return result;
	}

	/**
	 * Returns the pid of the first running app process whose package name equals packageName, or
	 * -1 when none matches or the list is empty.
	 */
	public static int getPid(String packageName) {
		List<AndroidAppProcess> processes = AndroidProcesses.getRunningAppProcesses();
		int pid;
		for (AndroidAppProcess rap : processes) {
			if (rap.getPackageName().equals(packageName)) {
				pid = rap.pid;
				return pid;
			}
		}

		return -1;
	}

	/**
	 * Returns the total PSS of this app's process in kilobytes, or 0 when its pid cannot be found.
	 */
	public static long getProcessMemory() {
		int myPid = COFPlugin.getPid(UnityPlayer.currentActivity.getPackageName());
		long memory = 0;

		if (myPid > 0) {
			ActivityManager actMng = (ActivityManager) UnityPlayer.currentActivity.getSystemService(Activity.ACTIVITY_SERVICE);
			// Only one pid is requested, so the loop below ends holding that single entry's value.
			int pids[] = {myPid};
			Debug.MemoryInfo[] memoryInfoArray = actMng.getProcessMemoryInfo(pids);
			if (memoryInfoArray.length > 0) {
				for (Debug.MemoryInfo pidMemoryInfo : memoryInfoArray) {
					memory = pidMemoryInfo.getTotalPss();
				}
			}
		}

		return memory;
	}

	/**
	 * Posts runnable to the UI thread and swallows any exception it throws, so a failure inside
	 * does not crash the activity. The call returns before the runnable has run.
	 */
	protected static void runSafe(final Runnable runnable) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					runnable.run();
				} catch (Exception ex) {
					// intentional
				}
			}
		});
	}

	/**
	 * Copies text as a plain-text clip with a null label. Going through runSafe lets callers use
	 * it from any thread.
	 */
	public static void setCopyBufferString(final String text) {
		COFPlugin.runSafe(new Runnable() {
			public void run() {
				ClipboardManager clipboard = (ClipboardManager) UnityPlayer.currentActivity.getSystemService(Activity.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText(null, text);
				clipboard.setPrimaryClip(clip);
			}
		});
	}

	/**
	 * Builds the POST body (uid, game code, device type 1, token, mcc, language) and sends it to
	 * the push server's /token/setting.json. If a JSONException interrupts building, the request
	 * is still sent with whichever fields were put before it.
	 */
	public static void requestRegisterPushToken(String userKey, String gcmID) {
		Log.d("unity", "Android API Level" + android.os.Build.VERSION.SDK_INT);
		if (android.os.Build.VERSION.SDK_INT >= 26) {
			Log.d("unity", "higher than oreo.");
		}
		JSONObject params = new JSONObject();
		try {
			params.put("uid", userKey);
			params.put("gcode", Joyple.Common.GetGameCode());
			params.put("device", 1);
			params.put("token", gcmID);
			params.put("mcc", DeviceUtilsManager.getMcc(UnityPlayer.currentActivity.getApplicationContext()));
			params.put("lan", DeviceUtilsManager.getDeviceLanguage(UnityPlayer.currentActivity.getApplicationContext()));

			Log.d("test", "gcode " + Joyple.Common.GetGameCode());
			Log.d("test", "mcc " + DeviceUtilsManager.getMcc(UnityPlayer.currentActivity.getApplicationContext()));
			Log.d("test", "lan " + DeviceUtilsManager.getDeviceLanguage(UnityPlayer.currentActivity.getApplicationContext()));
		} catch (JSONException e) {
		}

		// The callbacks only log, so the outcome of registration is not reported back to Unity.
		GalvanoEventReceiver wrappedCallback = new GalvanoEventReceiver() {
			@Override
			public void onSuccessEvent(GalvanoEvent event,
									   JSONObject data) {
				Log.d("test", "onSuccessEvent " + data.toString());
			}

			@Override
			public void onFailedEvent(GalvanoEvent event, int errorCode,
									  String errorMessage) {
				Log.d("test", "onFailedEvent " + errorMessage);
			}

		};

		AbstractRequest.Builder builder = new AbstractRequest.Builder(JoypleServer.getInstance().getPushServerUrl() + "/token/setting.json")
				.method(HttpMethod.POST)
				.params(params);
		RequestRunner<JSONObject> runner = new JSONRequestRunner(builder);
		// The event array is ordered success first, failure second, which is the order the handler
		// indexes it by.
		runner.call(new GalvanoNotificationResponseHandler2(new GalvanoEvent[]
				{GalvanoEvent.REGISTER_PUSH_TOKEN, GalvanoEvent.REGISTER_PUSH_TOKEN_FAILED}, wrappedCallback));
	}

	/**
	 * Window flags are changed on the UI thread, hence runOnUiThread. onResumeApp sets the same
	 * flag and onPauseApp clears it.
	 */
	public static void SetKeepScreenOn() {
		Log.d("unity", "SetKeepScreenOn");
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				UnityPlayer.currentActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		});
	}

	/**
	 * Clears the keep-screen-on flag so the screen can time out while the app is paused.
	 * onResumeApp restores it.
	 */
	public static void onPauseApp() {
		Log.d("unity", "onPauseApp");
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				UnityPlayer.currentActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		});
	}

	public static void onResumeApp() {
		Log.d("unity", "onResumeApp");
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				UnityPlayer.currentActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		});
	}

	public static void CopyStringToClipboard(String str) {
		Log.d("unity", "CopyStringToClipboard");
		// From API 11 the content ClipboardManager is used with the label "Text"; older releases
		// fall back to the text ClipboardManager. Unlike setCopyBufferString, this runs on the
		// caller's thread.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			ClipData clip = ClipData.newPlainText("Text", str);
			android.content.ClipboardManager clipboardManager = (android.content.ClipboardManager) UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboardManager.setPrimaryClip(clip);
		} else {
			android.text.ClipboardManager clipboardManager = (android.text.ClipboardManager) UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboardManager.setText(str);
		}
	}

	public static String getBootloader() {
		String bootloaderVersion = Build.BOOTLOADER;
		return bootloaderVersion;
	}

	/**
	 * Returns true only when the telephony device id equals a fixed constant string. getDeviceId
	 * needs the phone-state permission; without it, the call throws to the caller.
	 */
	public static boolean checkBlustack() {
		TelephonyManager theTelephonyManager = (TelephonyManager) UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
		boolean isBlustack = "000000000000000".equals(theTelephonyManager.getDeviceId());
		Log.d("Unity", "getDeviceId =" + theTelephonyManager.getDeviceId());
		return isBlustack;
	}

	/**
	 * Returns true when the kernel version contains "x86", or when any of these holds: ANDROID_ID
	 * is empty, Build.PRODUCT is "google_sdk" or "sdk", Build.HARDWARE contains "unknown", or
	 * Build.BOOTLOADER contains "nox". The conditions are tested in that order, and the first hit
	 * returns.
	 */
	public static boolean isEmulator() {
		ActivityManager systemService = (ActivityManager) UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
		String kernelVersion = System.getProperty("os.version");
		Log.d("Unity", "kernelVersion =" + kernelVersion);
		if (kernelVersion != null && kernelVersion.contains("x86")) {
			return true;
		}
		String android_id = Settings.Secure.getString(UnityPlayer.currentActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (TextUtils.isEmpty(android_id)
				|| "google_sdk".equals(Build.PRODUCT)
				|| "sdk".equals(Build.PRODUCT)
				|| Build.HARDWARE.contains("unknown")
				|| Build.BOOTLOADER.contains("nox")) {
			return true;
		}

		return false;
	}

	/**
	 * A narrower check: true only for the "google_sdk" product or for hardware names containing
	 * "vbox86".
	 */
	public static boolean isEmulatorTest() {
		if ("google_sdk".equals(Build.PRODUCT)
				|| Build.HARDWARE.contains("vbox86")) {
			return true;
		}
		return false;
	}

	/**
	 * Probes write access by creating and then deleting test.txt in the app's obb folder on
	 * external storage. It returns true only when an exception is thrown, such as a permission
	 * denial or a missing folder. A createNewFile that returns false because the file already
	 * exists still counts as writable.
	 */
	public static boolean needFilePermission() {
		String pkgName = UnityPlayer.currentActivity.getPackageName();
		try {
			File tempFile = new File(Environment.getExternalStorageDirectory() + "/Android/obb/" + pkgName + "/test.txt");

			tempFile.createNewFile();
			tempFile.delete();
			return false;
		} catch (Exception e) {
			Log.d("Unity", e.getMessage());
			return true;
		}
	}

	//title : dialog title, msg : message, positiveStr : ok, negativeStr : Cancel, callbackMethod : method name from unity
	public static void showAlertDialog(String title, String msg, String positiveStr, String negativeStr, final String callbackMethod, boolean justOk) {
		// Shows an OK button and, unless justOk, a Cancel button. Each press is sent to the Unity
		// object "@SocialManager" by calling callbackMethod with "ok" or "no". Back-press or
		// outside-tap cancellation also sends "no". The dialog is shown directly, so the caller
		// must be on a thread with a Looper, normally the UI thread.
		final boolean oneButton = justOk;
		AlertDialog.Builder ab = new AlertDialog.Builder(UnityPlayer.currentActivity).setTitle(title).setMessage(msg).setPositiveButton(positiveStr, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				UnityPlayer.UnitySendMessage("@SocialManager", callbackMethod, "ok");
			}
		});
		if (!oneButton) {
			ab.setNegativeButton(negativeStr, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					UnityPlayer.UnitySendMessage("@SocialManager", callbackMethod, "no");
				}
			});
		}
		ab.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				UnityPlayer.UnitySendMessage("@SocialManager", callbackMethod, "no");
			}
		});
		ab.setIcon(android.R.drawable.ic_dialog_alert);

		ab.show();
	}

	/**
	 * Returns true only for ConnectionResult.SUCCESS. Any other status, such as missing, outdated
	 * or disabled services, or an exception, yields false.
	 */
	static public boolean isGooglePlayServicesAvailable() {
		try {
			GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
			int status = googleApiAvailability.isGooglePlayServicesAvailable(UnityPlayer.currentActivity);
			if (status == ConnectionResult.SUCCESS) {
				return true;
			}
		} catch (Exception e) {
			Log.w("GooglePlayServices", "isGooglePlayServicesAvailable," + e.getMessage());
		}

		return false;
	}

	public static boolean isNetworkReachable() {
		boolean isReachable = false;
		ConnectivityManager netManager = (ConnectivityManager) UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = netManager.getActiveNetworkInfo();

		// A network counts as reachable while it is still connecting, so true does not prove that
		// a request will get through.
		if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
			isReachable = true;
		} else {
			isReachable = false;
			Log.d("unity", "Network connect fail");

		}
		return isReachable;
	}

	/**
	 * AdvertisingIdClient.getAdvertisingIdInfo blocks and throws on the main thread, so a call
	 * from there returns "" after logging. It also returns "" when Play services are unavailable.
	 */
	public static String getGAID() {
		String GAID = "";
		try {
			AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(UnityPlayer.currentActivity.getApplicationContext());
			GAID = adInfo.getId();
		} catch (Exception e) {
			Log.w("GooglePlayServices", "getGAID " + e.getMessage());
		}

		return GAID;
	}

	/**
	 * Reads the "pushJson" extra from the launch intent. The result is null when the extra is
	 * absent, and "" only when the read throws.
	 */
	public static String getPushJson() {
		String pushJson = "";
		try {
			pushJson = UnityPlayer.currentActivity.getIntent().getStringExtra("pushJson");
		} catch (Exception e) {
			Log.w("PushJson", "getPushJson," + e.getMessage());
		}

		return pushJson;
	}

	/**
	 * getInstance is called ahead of the static AES_Encode call; any exception from either one
	 * reaches the caller.
	 */
	public static String encAES(String message) throws Exception {
		AES256Cipher.getInstance();
		return AES256Cipher.AES_Encode(message);
	}

	public static String decAES(String encrypted) throws Exception {
		AES256Cipher.getInstance();
		return AES256Cipher.AES_Decode(encrypted);
	}

	/**
	 * Maps a push-server JSON reply onto a GalvanoEventReceiver. Status 1 fires onSuccessEvent
	 * with pairEvent[0] and the full reply. Any other status fires onFailedEvent with pairEvent[1]
	 * and the errorCode and errorType from the "error" object. pairEvent must hold at least two
	 * events.
	 */
	public static class GalvanoNotificationResponseHandler2 implements ResponseListener<JSONObject> {


		private GalvanoEvent[] pairEvent;
		private GalvanoEventReceiver receiver;

		GalvanoNotificationResponseHandler2(
				GalvanoEvent[] pairEvent,
				GalvanoEventReceiver receiver) {
			this.pairEvent = pairEvent;
			this.receiver = receiver;
		}

		@Override
		public void onComplete(JSONObject result) {
			// optInt yields 0 when "status" is absent or not numeric, which falls into the failure
			// branch.
			int returnCode = result.optInt("status");

			if (returnCode == 1) {
				receiver.onSuccessEvent(pairEvent[0], result);
			} else {
				JSONObject errorJSON = result.optJSONObject("error");

				int errorCode = errorJSON.optInt("errorCode");
				String errorType = errorJSON.optString("errorType");

				receiver.onFailedEvent(pairEvent[1], errorCode, errorType);
			}

		}

		@Override
		public void onException(OkHttpException exception) {
			// Transport failures are reported with error code 0 and the exception's message.
			receiver.onFailedEvent(pairEvent[1], 0, exception.getMessage());

		}
	}

}
