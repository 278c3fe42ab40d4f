/*
 * Loads FirebaseAnalyticsImpl by class name at runtime and hands init and logEvent to it. When
 * that class or its constructor cannot be reached, the delegate is cleared and events are dropped
 * with an error log.
 */
package com.galvano.tracker.analytics.firebase;

import android.content.Context;
import android.util.Log;

import com.galvano.tracker.analytics.IAnalytics;

import java.lang.reflect.Constructor;
import java.util.Map;

public class TrackerFirebaseAnalytics implements IAnalytics {
    private static final String TAG = "[FirebaseAnalytics] ";
    /**
     * Must equal FirebaseAnalyticsImpl's fully qualified name; if the class is renamed without
     * updating this, init fails and analytics stay disabled.
     */
    final private static String FIREBASE_ANALYTICS_PATH = "com.galvano.tracker.analytics.firebase.FirebaseAnalyticsImpl";

    IFirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void init(Context context) {
        try {
            mFirebaseAnalytics = getFirebaseAnalytics();
            mFirebaseAnalytics.init(context);
        }
        catch (Exception e) {
            mFirebaseAnalytics = null;
            Log.e(TAG, "Not Found JoypleTrackerWithFirebase.jar!");
        }
    }

    @Override
    public void logEvent(String eventName, Map<String , Object> params) {

        if(mFirebaseAnalytics == null) {
            Log.e(TAG,"Firebase Analytics init Failed!!");
            return;
        }

        mFirebaseAnalytics.logEvent(eventName, params);
    }

    /**
     * Needs a public no-argument constructor; lookup and construction failures propagate to init.
     */
    private IFirebaseAnalytics getFirebaseAnalytics() throws Exception {
        Class<?> c = Class.forName(FIREBASE_ANALYTICS_PATH);
        Constructor<?> constructorClazz = c.getConstructor();

        return (IFirebaseAnalytics)constructorClazz.newInstance();
    }
}
