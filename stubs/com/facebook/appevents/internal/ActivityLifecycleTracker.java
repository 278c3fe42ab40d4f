// Stand-in for Facebook app events' session tracking: it keeps the activity the app-events session is in,
// which the stand-in's event lines name.
package com.facebook.appevents.internal;

import android.app.Activity;

public final class ActivityLifecycleTracker {
    private static String currentActivityName;

    private ActivityLifecycleTracker() {
    }

    public static synchronized void onActivityCreated(Activity activity) {
        currentActivityName = activity.getClass().getSimpleName();
    }

    public static synchronized void onActivityResumed(Activity activity) {
        currentActivityName = activity.getClass().getSimpleName();
    }

    public static synchronized String getCurrentActivityName() {
        return currentActivityName;
    }
}
