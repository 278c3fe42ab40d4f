package com.galvano.oceansandempires;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

// The alarm of COFPlugin.SendLocalPush: posts its notification (title, text, id), the device kept awake meanwhile.
public class LocalPushBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("unity", "[LocalPushBroadcastReceiver] local push " + intent.getIntExtra("id", 0));
		PushWakeLock.acquireCpuWakeLock(context);
		UnityGCMNotificationManager.showNotification(context, intent.getStringExtra("title"), intent.getStringExtra("msg"),
				intent.getIntExtra("id", 0), false);
		PushWakeLock.releaseCpuLock();
	}
}
