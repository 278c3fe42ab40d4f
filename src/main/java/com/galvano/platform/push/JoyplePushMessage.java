/*
 * Wraps a push payload bundle and reads display fields from it on demand: title, body with a
 * fallback key, caption image URL, and the display and disable flags. Icon resource names come
 * from shared preferences at construction. The notification handler queries these getters to
 * decide whether and how to post.
 */
package com.galvano.platform.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.galvano.platform.common.JoypleSharedPreferenceManager;
import com.galvano.platform.common.log.JoypleLogger;

public class JoyplePushMessage {
    public static final String MESSAGE_TAG = "body";
    public static final String MESSAGE_GCM_TAG = "msg";
    public static final String CAPTION_TAG = "img";
    public static final String TITLE_TAG = "title";
    public static final String DISPLAY_TYPE_TAG = "display_type";
    public static final String DISABLE_JOYPLE_PUSH_TAG = "disableJoyplePush";

    private Bundle _bundle;
    private Context _context;
    private String _smallIcon = "";
    private String _largeIcon = "";

    public JoyplePushMessage(Context context, Bundle bundle) {

        _context = context;
        _bundle = bundle;

        _bundle.getString(MESSAGE_GCM_TAG, "");
        JoypleLogger.d("[JoyplePushMessage] " + _bundle.toString());
        _smallIcon = JoypleSharedPreferenceManager.getNotificationSmallIconName(_context);
        _largeIcon = JoypleSharedPreferenceManager.getNotificationLargeIconName(_context);
    }

    /**
     * Each call returns a fresh value from the clock cast to int, so two calls for one message
     * differ.
     */
    public int getNotificationId() {
        int result = (int)System.currentTimeMillis();
        return result;
    }


    /**
     * Display type 2, as the string "2" or the integer 2, means hide while in the foreground; a
     * missing key or any other value or type returns true.
     */
    public boolean isShowForground() {
        Object trimPayloadIsForegroundBeep = _bundle.get("display_type");
        if (trimPayloadIsForegroundBeep instanceof String) {
            return !((String)trimPayloadIsForegroundBeep).equals("2");
        } else if (trimPayloadIsForegroundBeep instanceof Integer) {
            return !((Integer)trimPayloadIsForegroundBeep).equals(2);
        }
        return true;
    }

    /**
     * Only the exact string "true" disables; a Boolean true or "TRUE" returns false.
     */
    public boolean disableJoyplePush() {
        Object disableJoyplePush = _bundle.get("disableJoyplePush");
        if (disableJoyplePush instanceof String) {
            return ((String)disableJoyplePush).equals("true");
        }
        return false;
    }

    // Loads the notification title
    public String getTitle(){
        String title = _bundle.getString(TITLE_TAG, "");
        return title;
    }

    // Loads the notification message
    public String getContent() {
        // Reads "body" first and falls back to "msg" when that is empty; both missing gives an
        // empty string.
        String message = _bundle.getString(MESSAGE_TAG, "");

        if(TextUtils.isEmpty(message))
            message = _bundle.getString(MESSAGE_GCM_TAG, "");
        return message;
    }

    // Loads the notification image URL
    public String getCaptionUrl() {
        return _bundle.getString(CAPTION_TAG, "");
    }


    public PendingIntent getAppPendingIntent() {
        Intent intent = _context.getPackageManager().getLaunchIntentForPackage(_context.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one PendingIntent
        // that opens the launch activity, updated in place each time.
        return PendingIntent.getActivity(_context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public int getSmallIconResId() {
        int notiIconResourceId;
        // No stored name, or a name that getIdentifier cannot find (it returns 0), falls back to
        // the application icon.
        if (TextUtils.isEmpty(_smallIcon)) {
            notiIconResourceId = _context.getApplicationInfo().icon;
        } else {
            notiIconResourceId = _context.getResources().getIdentifier(_smallIcon, "drawable", _context.getPackageName());
            if (notiIconResourceId <= 0) {
                notiIconResourceId = _context.getApplicationInfo().icon;
            }
        }

        return notiIconResourceId;
    }

    // To load a large icon
    public int getLargeIconResId() {
        int notiIconResourceId;
        if (TextUtils.isEmpty(_largeIcon)) {
            notiIconResourceId = _context.getApplicationInfo().icon;
        } else {
            notiIconResourceId = _context.getResources().getIdentifier(_largeIcon, "drawable", _context.getPackageName());
            if (notiIconResourceId <= 0) {
                notiIconResourceId = _context.getApplicationInfo().icon;
            }
        }

        return notiIconResourceId;
    }

    /**
     * False only for a null bundle.
     */
    public boolean isAvailable() {
        if (_bundle == null) {
            return false;
        }
        return true;
    }
}
