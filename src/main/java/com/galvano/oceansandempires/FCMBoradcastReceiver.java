/*
 * Handles incoming Firebase data messages by copying the payload into a Bundle and a JSON string,
 * then choosing a title, message and notification id. It posts the notification through
 * UnityGCMNotificationManager. When the payload has an "img" URL, it waits up to 30 seconds for
 * ImageLoader's bitmap and posts a big-picture notification; otherwise it posts a big-text one.
 * wrap and toJsonArray convert bundle values into forms JSONObject accepts.
 */
package com.galvano.oceansandempires;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.galvano.platform.common.internal.image.ImageWorker;
import com.galvano.platform.common.utils.ObjectUtils;
import com.galvano.platform.common.internal.image.ImageLoader;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FCMBoradcastReceiver extends FirebaseMessagingService {
	private static final String TAG = FCMBoradcastReceiver.class.getSimpleName();

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		Log.d(TAG, "From: " + remoteMessage.getFrom());

		// Only messages with a data payload are handled; notification-only messages are ignored
		// here.
		if (remoteMessage.getData().size() > 0) {
			Log.d(TAG, "Message data payload: " + remoteMessage.getData());
			SendNotification(remoteMessage.getData());
		}
	}

	public void SendNotification(Map<String, String> data) {
		Bundle b = new Bundle();
		Iterator<Map.Entry<String, String>> msgIterator = data.entrySet()
				.iterator();

		while (msgIterator.hasNext()) {
			Map.Entry<String, String> entry = msgIterator.next();

			b.putString(entry.getKey(), entry.getValue());
		}

		// Every bundle value here is a String, so wrap returns each one unchanged. A failed put is
		// logged, and that key is left out.
		JSONObject jsonObject = new JSONObject();
		Bundle bundle = b;
		Iterator it = bundle.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			try {
				jsonObject.put(key, wrap(bundle.get(key)));
			} catch (JSONException e) {
				Log.d("unity", "[FCMBroradcastReceiver] Bundle Convert To JsonString Error" + e.getMessage());
			}
		}

		final String jsonString = jsonObject.toString();

		// "badge" defaults to "1", so isForeground is true unless the payload sends some other
		// value.
		boolean checkForeground = b.getString("badge", "1").equals("1") ? true : false;
		final Context context = getApplicationContext();
		// Falls back to "ONE" when the push_name lookup throws.
		String appName = "ONE";
		try {
			appName = Util.GetString(context, "push_name");
		} catch (Exception e) {
		}
		final String title = appName;
		// On API 23+, the id is seconds since the epoch, so messages arriving in different seconds
		// get separate notifications. Older releases always use id 1, so each notification
		// replaces the last.
		int id = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? (int) (System.currentTimeMillis() / 1000) : 1;
		final int notificationID = id;
		// msg is preferred; body is used only when msg is missing or empty.
		String data_msg = b.getString("msg", "");
		if (TextUtils.isEmpty(data_msg))
			data_msg = b.getString("body", "");
		final String message = data_msg;

		String captionUrl = b.getString("img");

		final boolean isForeground = checkForeground;

		Log.d("unity", "[FCMBoradcastReceiver] Post notification of the received message");

		if (ObjectUtils.isEmpty(captionUrl)) {
			UnityGCMNotificationManager.sendNotification_BigText(context, title, message, notificationID, isForeground, jsonString);
		} else {
			// onMessageReceived runs off the main thread, so waiting on the latch keeps the
			// service busy until the image callback has posted. Calling countDown in finally
			// releases the wait even if posting throws. After 30 seconds the method returns
			// regardless.
			final CountDownLatch latch = new CountDownLatch(1);
			ImageLoader.getInstance(this).loadBitmap(captionUrl, new ImageWorker.ImageLoadingListener() {
				@Override
				public void onLoadingComplete(Bitmap bitmap) {
					try {
						UnityGCMNotificationManager.sendNotification_BigPicture(context, title, message, bitmap, notificationID, isForeground, jsonString);
					} finally {
						latch.countDown();
					}
				}
			});
			try {
				latch.await(30, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}

		}
	}

	/**
	 * Converts a value for JSONObject. Null becomes JSONObject.NULL, and JSON types, boxed
	 * primitives and strings pass through unchanged. Collections, arrays and maps become JSON
	 * containers, and other java.* types become their toString. Anything else, or any exception,
	 * gives null.
	 */
	private static Object wrap(Object o) {
		if (o == null) {
			return JSONObject.NULL;
		}
		if (o instanceof JSONArray || o instanceof JSONObject) {
			return o;
		}
		if (o.equals(JSONObject.NULL)) {
			return o;
		}
		try {
			if (o instanceof Collection) {
				return new JSONArray((Collection) o);
			} else if (o.getClass().isArray()) {
				return toJsonArray(o);
			}
			if (o instanceof Map) {
				return new JSONObject((Map) o);
			}
			if (o instanceof Boolean ||
					o instanceof Byte ||
					o instanceof Character ||
					o instanceof Double ||
					o instanceof Float ||
					o instanceof Integer ||
					o instanceof Long ||
					o instanceof Short ||
					o instanceof String) {
				return o;
			}
			if (o.getClass().getPackage().getName().startsWith("java.")) {
				return o.toString();
			}
		} catch (Exception ignored) {
		}
		return null;
	}

	/**
	 * Each element goes through wrap, so nested arrays convert recursively; for example, int[]{1,
	 * 2} becomes [1,2].
	 */
	private static JSONArray toJsonArray(final Object array) throws JSONException {
		final JSONArray result = new JSONArray();
		if (!array.getClass().isArray()) {
			throw new JSONException("Not a primitive array: " + array.getClass());
		}
		final int length = Array.getLength(array);
		for (int i = 0; i < length; ++i) {
			result.put(wrap(Array.get(array, i)));
		}
		return result;
	}
}
