/*
 * Contract for analytics backends: init with a Context, then log named events with parameters.
 */
package com.galvano.tracker.analytics;

import android.content.Context;

import java.util.Map;

public interface IAnalytics {
    void init(Context context);
    void logEvent(String eventName, Map<String , Object> params);
}
