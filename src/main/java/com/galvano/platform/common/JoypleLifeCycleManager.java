/*
 * Tracks whether the app is in the foreground by counting activities that have started but not yet
 * stopped, using application lifecycle callbacks registered once by the first init call. It also
 * forwards pause and resume events to listeners keyed by activity local class name. init is meant
 * to be called from the first activity: it seeds the running count at 1 and records that
 * activity's name, so that activity's own first start within 20 seconds is not counted twice.
 * Destroying an activity whose name matches the first one shuts down the thread manager and stops
 * the billing service.
 */
package com.galvano.platform.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.galvano.platform.billing.JoypleBillingService;
import com.galvano.platform.common.core.JoypleThreadManager;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class JoypleLifeCycleManager {
    private static final String TAG = JoypleUtil.GetClassTagName(JoypleLifeCycleManager.class);

    /**
     * Lets only the first init call register the callbacks and seed the state; any later call does
     * nothing.
     */
    private final AtomicBoolean REGISTER_ACTIVITY_LIFECYCLED = new AtomicBoolean(false);
    /**
     * Keyed by local class name, so a second listener added for the same activity class replaces
     * the first.
     */
    private final HashMap<String, ActivityLifeCycleListener> mActivityLifeCycleListeners = new HashMap<>();

    public interface ActivityLifeCycleListener {
        void onActivityPaused(Activity activity);
        void onActivityResumed(Activity activity);
    }

    private String mFristActivityName;
    private boolean mFristStart;
    /**
     * Count of activities started and not yet stopped; the app is reported as background only when
     * it returns to exactly zero.
     */
    private int mRunning;
    /**
     * Wall-clock time of init in microseconds, compared against the first activity's start time.
     */
    private long mFirstTime;

    /**
     * The holder class creates the single instance the first time getInstance runs, and the JVM's
     * class initialization makes that creation happen once.
     */
    private static final class JoypleLifeCycleManagerHolder {
        public static JoypleLifeCycleManager instance = new JoypleLifeCycleManager();
    }

    public static JoypleLifeCycleManager getInstance() {
        return JoypleLifeCycleManagerHolder.instance;
    }

    public enum AppStatus {
        BACKGROUND,
        FOREGROUND
    }

    private AppStatus mAppStatus;

    /**
     * The activity must be non-null; its application receives the callbacks and its class name
     * becomes the first-activity name.
     */
    public void init(Activity activity) {
        if (REGISTER_ACTIVITY_LIFECYCLED.compareAndSet(false, true)) {
            activity.getApplication().registerActivityLifecycleCallbacks(mLifecycleCallbacks);
            mFristActivityName = activity.getLocalClassName();
            mFristStart = true;
            mRunning = 1;
            mAppStatus = AppStatus.FOREGROUND;
            // Milliseconds are converted to microseconds here, for example 1,500 ms becomes
            // 1,500,000 us, and converted back before the 20-second comparison.
            mFirstTime = TimeUnit.MILLISECONDS.toMicros(System.currentTimeMillis());
            JoypleLogger.d(TAG + "Create Time : " + mFirstTime);
        }
    }

    public void addActivityLifeCycleListener(Activity activity, ActivityLifeCycleListener activityLifeCycleListener) {
        mActivityLifeCycleListeners.put(activity.getLocalClassName(), activityLifeCycleListener);
    }

    /**
     * Returns false before init has run, because the status is still null then.
     */
    public boolean isForeground() {
        if (mAppStatus == null) {
            return false;
        }

        return mAppStatus != AppStatus.BACKGROUND;
    }

    private final Application.ActivityLifecycleCallbacks mLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            JoypleLogger.d(TAG + "onActivityCreated : " + mRunning + " ( Android Name : " + activity.getLocalClassName() + ") ");
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // init already counted the first activity as running, so its own start is skipped if
            // it arrives within 20 s of init. For example, a start 0.5 s after init gives 500,000
            // us, which is 500 ms, at most 20000, so the count stays at 1. A later start, or one
            // after any stop, is counted normally.
            if (mFristStart && mFristActivityName.equals(activity.getLocalClassName())) {
                long now = TimeUnit.MILLISECONDS.toMicros(System.currentTimeMillis());
                JoypleLogger.d(TAG + "onActivityStarted Time : " + now);
                if (TimeUnit.MICROSECONDS.toMillis(now - mFirstTime) <= 20000) {
                    mFristStart = false;
                    return;
                }
            }

            mRunning ++;
            mAppStatus = AppStatus.FOREGROUND;
            JoypleLogger.d(TAG + "onActivityStarted : " + mRunning + ", " + String.valueOf(mAppStatus) + " ( Android Name : " + activity.getLocalClassName() + ") ");
        }

        @Override
        public void onActivityResumed(Activity activity) {
            ActivityLifeCycleListener activityLifeCycleListener = mActivityLifeCycleListeners.get(activity.getLocalClassName());
            if ( activityLifeCycleListener != null ) {
                activityLifeCycleListener.onActivityResumed(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            ActivityLifeCycleListener activityLifeCycleListener = mActivityLifeCycleListeners.get(activity.getLocalClassName());
            if ( activityLifeCycleListener != null ) {
                activityLifeCycleListener.onActivityPaused(activity);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Any stop closes the first-start window, so a restart of the first activity is
            // counted like any other.
            mFristStart = false;
            mRunning --;
            if (mRunning == 0) {
                mAppStatus = AppStatus.BACKGROUND;
            }

            JoypleLogger.d(TAG + "onActivityStopped : " + mRunning + ", " + String.valueOf(mAppStatus) + " ( Android Name : " + activity.getLocalClassName() + ") ");
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Matching is by class name, so destroying any instance of the first activity's class
            // triggers the shutdown.
            if (mFristActivityName.equals(activity.getLocalClassName())) {
                JoypleLogger.d(TAG + "%s", "onDestroy()");
                JoypleThreadManager.GetInstance().shutdown();
                JoypleBillingService.GetInstance().stopService();
            }
        }
    };
}
