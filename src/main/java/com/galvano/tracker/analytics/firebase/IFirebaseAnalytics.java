/*
 * Same init and logEvent contract as IAnalytics, implemented by the Firebase delegate that
 * TrackerFirebaseAnalytics loads by name.
 */
package com.galvano.tracker.analytics.firebase;

import android.content.Context;

import java.util.Map;

public interface IFirebaseAnalytics {
    void init(Context context);
    void logEvent(String eventName, Map<String , Object> params);
}
