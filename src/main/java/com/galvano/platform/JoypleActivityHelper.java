/*
 * Receives lifecycle callbacks forwarded from the host activity through one shared instance. The
 * resume, pause and focus callbacks only log; onDestroy hides any progress display and shuts down
 * the thread manager and billing service, and onActivityResult offers each result to
 * ActivityResultHelper before Joyple.
 */
package com.galvano.platform;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.galvano.android.utils.JoypleLogger;
import com.galvano.platform.account.api.ui.Application;
import com.galvano.platform.account.core.Joyple;
import com.galvano.platform.billing.GalvanoIabService;
import com.galvano.platform.permission.JoyplePermissionHelper;

public class JoypleActivityHelper {
    private static final String TAG = "[JoypleActivityHelper] ";

    private static final class JoypleActivityHelperHolder {
        /**
         * Created when getInstance first loads the holder class.
         */
        public static JoypleActivityHelper instance = new JoypleActivityHelper();
    }

    public static JoypleActivityHelper getInstance() {
        return JoypleActivityHelperHolder.instance;
    }

    public void onResume(Activity activity) {
        JoypleLogger.d(TAG + "%s", "onResume()");
    }

    public void onPause() {
        JoypleLogger.d(TAG + "%s", "onPause()");
    }

    public void onDestroy() {
        Log.d("Test", "onDestroy : shutdown");
        JoypleLogger.d(TAG + "%s", "onDestroy()");
        Joyple.getInstance().hideProgress();

        JoypleThreadManager.getInstance().shutdown();
        GalvanoIabService.getInstance().stopService();
    }

    /**
     * Returns true only when ActivityResultHelper consumed the result; otherwise the result goes
     * on to Joyple and false is returned.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        JoypleLogger.d(TAG + "onActivityResult() requestCode = %d resultCode = %d", requestCode, resultCode);

        // request code used when the webview activity is launched
        if (requestCode == 15002) {
            // Cleared before any handler runs, so it is reset even when ActivityResultHelper
            // consumes the result.
            Application.mainFlag = false;
        }

        if (ActivityResultHelper.handleOnActivityResult(requestCode, resultCode, data)) {
            return true;
        }

        Joyple.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        return false;
    }

    /**
     * Passes permission results straight to JoyplePermissionHelper with no logging.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        JoyplePermissionHelper.OnRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        JoypleLogger.d(TAG + "%s", "onWindowFocusChanged()");
    }
}
