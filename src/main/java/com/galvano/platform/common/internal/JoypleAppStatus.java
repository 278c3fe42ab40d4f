/*
 * Tracks whether the app is in the foreground by counting activities that have started but not
 * stopped, as lifecycle callbacks registered with the application. The constructor counts the
 * activity that creates it as already running. Starts raise the count and mark the app foreground.
 * Stops lower it and mark it background at zero. Only started and stopped change state; the other
 * callbacks do nothing.
 */
package com.galvano.platform.common.internal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.galvano.platform.common.log.JoypleLogger;

import java.util.concurrent.TimeUnit;

public class JoypleAppStatus implements Application.ActivityLifecycleCallbacks {

    /**
     * Cleared by the first matching start inside the time window or by any stop, so the skip in
     * onActivityStarted applies at most once.
     */
    private boolean mFristStart;
    private long mFirstTime;
    private String mFristActivityName;

    public enum AppStatus {
        BACKGROUND, FOREGROUND
    }

    /**
     * Starts at 1 to stand for the activity passed to the constructor.
     */
    private int mRunning;
    private AppStatus mAppStatus;

    public JoypleAppStatus( Activity activity ) {
        mFristActivityName = activity.getLocalClassName();

        mFristStart  = true;
        mRunning = 1;
        mAppStatus = AppStatus.FOREGROUND;
        // Milliseconds converted to microseconds, e.g. 1000 ms becomes 1,000,000; only the
        // difference to a later reading is used.
        mFirstTime = TimeUnit.MICROSECONDS.convert(System.currentTimeMillis(), TimeUnit.MILLISECONDS);

        JoypleLogger.d("JoypleAppStatus Create Time : " + mFirstTime);
    }

    public boolean isForeground() {
        if(null == mAppStatus)
            return false;

        // Any status other than BACKGROUND counts as foreground; a null status gives false.
        return mAppStatus.ordinal() != AppStatus.BACKGROUND.ordinal();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        JoypleLogger.d("JoypleAppStatus onActivityCreated : " + mRunning + " ( Android Name : " + activity.getLocalClassName() + ") ");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The first activity is already counted in the constructor; skip its start if it follows right after creation.
        if (mFristStart && mFristActivityName.equals(activity.getLocalClassName())) {
            long currentTime = TimeUnit.MICROSECONDS.convert(System.currentTimeMillis(), TimeUnit.MILLISECONDS);

            JoypleLogger.d("JoypleAppStatus onActivityStarted Time : " + currentTime);

            // 20000 ms is 20,000,000 microseconds; a matching start later than that is counted
            // normally and leaves the flag set.
            if (currentTime - mFirstTime <= TimeUnit.MILLISECONDS.toMicros(20000L)) {
                mFristStart = false;
                return;
            }
        }

        mRunning++;
        mAppStatus = AppStatus.FOREGROUND;
        JoypleLogger.d("JoypleAppStatus onActivityStarted : " + mRunning + " ( Android Name : " + activity.getLocalClassName() + ") ");
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Any stop closes the first-start window.
        mFristStart = false;
        mRunning--;

        // Only an exact count of zero switches to BACKGROUND; the next start sets FOREGROUND
        // again.
        if (mRunning == 0) {
            mAppStatus = AppStatus.BACKGROUND;
        }

        JoypleLogger.d("JoypleAppStatus onActivityStopped : " + mRunning + " ( Android Name : " + activity.getLocalClassName() + ") ");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
