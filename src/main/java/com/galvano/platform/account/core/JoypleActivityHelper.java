/*
 * Routes an activity's lifecycle, key, result and permission callbacks into the Joyple SDK through
 * one lazily created singleton. Key events go to the JoypleActivityKeyEvent registered last.
 * Activity results first clear the main-screen flag when the request code matches, then go to
 * ActivityResultHelper, and on to Joyple if it does not claim them. Permission results go to
 * JoyplePermissionHelper. Resume, pause and focus changes are only logged.
 */
package com.galvano.platform.account.core;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.galvano.android.utils.JoypleLogger;
import com.galvano.platform.ActivityResultHelper;
import com.galvano.platform.account.api.JoypleEvent;
import com.galvano.platform.account.api.JoypleEventReceiver;
import com.galvano.platform.account.api.ui.Application;
import com.galvano.platform.permission.JoyplePermissionHelper;

public class JoypleActivityHelper {
    private static final String TAG = "[JoypleActivityHelper] ";
    
    /**
     * The holder class is initialised only on the first getInstance call, and JVM class
     * initialisation creates the instance once, even across threads.
     */
    private static final class JoypleActivityHelperHolder {
        public static JoypleActivityHelper instance = new JoypleActivityHelper();
    }
    
    public static JoypleActivityHelper getInstance() {
        return JoypleActivityHelperHolder.instance;        
    }
    
    private JoypleActivityKeyEvent _activityKeyEvent = null;
    /**
     * Only one handler is kept: a later call replaces it, and passing null turns key forwarding
     * off.
     */
    public void setActivityKetEvent(JoypleActivityKeyEvent frg) {
        _activityKeyEvent = frg;
    }
    
    public void onResume(Activity activity) {
    	JoypleLogger.d(TAG + "%s", "onResume()");
    }
    
    public void onPause() {
        JoypleLogger.d(TAG + "%s", "onPause()");
    }
    
    /**
     * Returns false when no handler is registered, so the caller keeps its default handling.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {        
        if (_activityKeyEvent != null) {
            return _activityKeyEvent.activityDispatchKeyEvent(event);
        }
        return false;
    }
    
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    	// Runs the request-code check with no receiver, so a 15002 result clears
    	// Application.mainFlag but raises no MAIN_CLOSED event.
    	onActivityResult(requestCode, resultCode, data, null);	
    	
    	boolean result = false;

    	// True is returned only when ActivityResultHelper claimed the result; otherwise Joyple
    	// receives it and false comes back.
    	if (!ActivityResultHelper.handleOnActivityResult(requestCode, resultCode, data)) {
    		Joyple.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    	} else {
    		result = true;
    	}

    	return result;
    }
    
	public void onActivityResult(int requestCode, int resultCode, Intent data, JoypleEventReceiver receiver) {
		// request code of the main lobby screen
		if (requestCode == 15002) {
			Application.mainFlag = false;
			if (receiver != null) {
				receiver.onSuccessEvent(JoypleEvent.MAIN_CLOSED, null);
			}
		}
		JoypleLogger.d(TAG + "onActivityResult() requestCode = %d resultCode = %d", requestCode, resultCode);
	}
	
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        JoyplePermissionHelper.OnRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }
    
    public void onWindowFocusChanged(boolean hasFocus) {
    	JoypleLogger.d(TAG + "%s", "onWindowFocusChanged()");
    }
    
    public interface JoypleActivityKeyEvent {
        public boolean activityDispatchKeyEvent(KeyEvent event);
    }
}
