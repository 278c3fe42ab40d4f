/*
 * Unity host activity that forwards lifecycle and activity-result callbacks to the plugin
 * singletons, each after the Unity player's own handling in super. onPause and onResume drive the
 * hooks in JoypleUnityPlugin, and activity results go to BillingPlugin first.
 */
package com.galvano.platform.unity;

import android.content.Intent;

import com.galvano.android.utils.JoypleLogger;
import com.unity3d.player.UnityPlayerNativeActivity;

public class JoypleUnityNativeActivity extends UnityPlayerNativeActivity {

	private static final String TAG = "[JoypleUnityNativeActivity]";

	@Override
	public void onPause() {
		super.onPause();

		JoypleUnityPlugin.getInstance().onPause();
		JoypleLogger.d(TAG + ", %s", "onPause()");
	}

	@Override
	public void onResume() {
		super.onResume();

		JoypleUnityPlugin.getInstance().onResume(this);
		JoypleLogger.d(TAG + ", %s", "onResume()");

	}

	// Billing handles the result first; anything it does not consume goes to the plugin
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (BillingPlugin.getInstance().onActivityResult(requestCode, resultCode, data) == false) {
			JoypleUnityPlugin.getInstance().onActivityResult(requestCode, resultCode, data);
		}
	}

}
