/*
 * Forwards tracker events to Firebase Analytics by turning the parameter map into a Bundle. init
 * must succeed before logEvent does anything. If the Firebase classes are absent, the instance
 * stays null and each event is only reported as an error.
 */
package com.galvano.tracker.analytics.firebase;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Iterator;
import java.util.Map;

public class FirebaseAnalyticsImpl implements IFirebaseAnalytics {
    private static final String TAG = "[FirebaseAnalyticsImpl]";
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void init(Context context) {

        // Catching NoClassDefFoundError lets the app run without the Firebase library; logEvent
        // then sees null and returns.
        try {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        }
    }

    @Override
    public void logEvent(String eventName, Map<String, Object> params) {

        if(mFirebaseAnalytics == null) {
            Log.e(TAG, "Firebase Analytics init failed!!");
            return;
        }

        Bundle bundle = new Bundle();

        // A null map sends the event with an empty Bundle.
        if(params != null) {
            Iterator<String> iterator = params.keySet().iterator();

            while(iterator.hasNext()) {
                String key = iterator.next();
                if(params.get(key) instanceof String) {
                    bundle.putString(key, (String) params.get(key));
                }
                else if(params.get(key) instanceof Integer) {
                    bundle.putInt(key, (Integer) params.get(key));
                }
                else if(params.get(key) instanceof Boolean) {
                    bundle.putBoolean(key, (Boolean) params.get(key));
                }
                else if(params.get(key) instanceof Float) {
                    bundle.putFloat(key, (Float) params.get(key));
                }
                else {
                    bundle.putString(key, params.get(key).toString());
                }
            }
        }

        mFirebaseAnalytics.logEvent(eventName, bundle);
    }
}
