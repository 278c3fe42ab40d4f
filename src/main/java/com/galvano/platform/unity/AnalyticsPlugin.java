/*
 * Exposes static entry points, called with Unity's current activity, that turn string parameters
 * into analytics calls. Each parameter string is parsed with UnityParams, an optional eventType
 * name picks a JoypleAnalyticsType (NONE when absent), and the call is forwarded to
 * JoypleAnalyticsHelper. ActivateApp does its work only on its first call, guarded by a shared
 * flag, and then reports the current Unity activity to the Facebook lifecycle tracker.
 */
package com.galvano.platform.unity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.appevents.internal.ActivityLifecycleTracker;
import com.galvano.android.utils.JoypleLogger;
import com.galvano.platform.analytics.JoypleAnalyticsHelper;
import com.galvano.platform.analytics.JoypleAnalyticsType;
import com.unity3d.player.UnityPlayer;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.concurrent.atomic.AtomicBoolean;

public class AnalyticsPlugin extends UnityCommon {
    private static String TAG = "JoypleAnalyticsPlugin " ;

    /**
     * Set by the first ActivateApp call and never reset, so later calls only log.
     */
    private static AtomicBoolean activeAppCalled = new AtomicBoolean();

    public static void SetIsDebugEnabled(String strParams, boolean isDebugEnabled)
    {
        JoypleLogger.v(TAG + " SetIsDebugEnabled + ("+strParams+") is " + isDebugEnabled);
        UnityParams unityParmas = UnityParams.parse(strParams);
        JoypleAnalyticsType eventType = JoypleAnalyticsType.NONE;
        if(unityParmas.has("eventType"))
        {
            // valueOf throws IllegalArgumentException when the name matches no JoypleAnalyticsType
            // constant, so it must be exact, including case.
            eventType = JoypleAnalyticsType.valueOf(unityParmas.getString("eventType"));
        }

        JoypleAnalyticsHelper.SetIsDebugEnabled(eventType, isDebugEnabled);
    }

    public static void ActivateApp(String appId)
    {
        JoypleLogger.v(TAG + " Activate App ");
        // compareAndSet lets exactly one caller flip the flag from false to true; the flag is set
        // before activation runs, so a concurrent second call is skipped even if the first has not
        // finished.
        if (!activeAppCalled.compareAndSet(false, true)) {
            JoypleLogger.d(TAG + "Activite app only needs to be called once");
        }
        else {
            JoypleAnalyticsHelper.ActivateApp(UnityPlayer.currentActivity.getApplication(), appId);

            // report the current activity as created and resumed on the main thread
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // These run later on the main looper, after ActivateApp has returned, not
                    // inside it.
                    ActivityLifecycleTracker.onActivityCreated(UnityPlayer.currentActivity);
                    ActivityLifecycleTracker.onActivityResumed(UnityPlayer.currentActivity);
                }
            });
        }
    }

    // LogAppEvent		- logs a purchase or a named event
    public static void LogAppEvent(String jsondata)
    {
        JoypleLogger.v(TAG + " LogAppEvent ("+jsondata+")");
        UnityParams unityParmas = UnityParams.parse(jsondata);
        JoypleAnalyticsType eventType = JoypleAnalyticsType.NONE;
        if(unityParmas.has("eventType"))
        {
            eventType = JoypleAnalyticsType.valueOf(unityParmas.getString("eventType"));
        }

        Bundle params = new Bundle();
        if(unityParmas.has("parameters"))
        {
            UnityParams unityParams_inner = unityParmas.getParamsObject("parameters");
            // Nested parameters replace the empty bundle; without a parameters key an empty bundle
            // is passed on.
            params = unityParams_inner.getStringParams();
        }

        // logPurchase wins when both logPurchase and logEvent are present, and a payload with
        // neither only logs an error with a stack trace.
        if(unityParmas.has("logPurchase"))
        {
            // new BigDecimal(double) keeps the double's exact binary value, so 0.99 becomes a long
            // decimal slightly off 0.99; Currency.getInstance throws IllegalArgumentException for
            // a code that is not a valid ISO 4217 currency.
            JoypleAnalyticsHelper.LogPurchaseWithType(UnityPlayer.currentActivity, eventType, new BigDecimal(unityParmas.getDouble("logPurchase")), Currency.getInstance(unityParmas.getString("currency")), params);
        }
        else if(unityParmas.has("logEvent"))
        {
            // Example: {"logEvent":"level_up","valueToSum":3} takes the overload with 3.0; without
            // valueToSum only the event name and bundle are sent.
            if(!unityParmas.has("valueToSum"))
            {
                JoypleAnalyticsHelper.LogEventWithType(UnityPlayer.currentActivity, eventType, unityParmas.getString("logEvent"), params);
            }
            else
            {
                JoypleAnalyticsHelper.LogEventWithType(UnityPlayer.currentActivity, eventType, unityParmas.getString("logEvent"), unityParmas.getDouble("valueToSum"), params);
            }
        }
        else
        {
            JoypleLogger.e(new Throwable(), TAG + "could't logPurchase or logEvent params : " + jsondata);
        }
    }
}
