// Stand-in for the Facebook SDK's settings and initialisation: it needs an app id and a client token, as the
// real one does (set, or else read from the app's manifest meta-data), and then reports itself initialised.
package com.facebook;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.EnumSet;
import java.util.Set;

public final class FacebookSdk {
    private static String applicationId;
    private static String clientToken;
    private static boolean initialized;
    private static boolean debugEnabled;
    private static final Set<LoggingBehavior> loggingBehaviors = EnumSet.noneOf(LoggingBehavior.class);

    public interface InitializeCallback {
        void onInitialized();
    }

    private FacebookSdk() {
    }

    public static synchronized void setApplicationId(String id) {
        applicationId = id;
    }

    public static synchronized String getApplicationId() {
        return applicationId;
    }

    public static synchronized void setClientToken(String token) {
        clientToken = token;
    }

    public static void sdkInitialize(Context context) {
        sdkInitialize(context, null);
    }

    public static void sdkInitialize(Context context, InitializeCallback callback) {
        synchronized (FacebookSdk.class) {
            Bundle manifest = null;
            try {
                manifest = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            if (manifest != null && (applicationId == null || applicationId.isEmpty())) {
                applicationId = manifest.getString("com.facebook.sdk.ApplicationId");
            }
            if (manifest != null && (clientToken == null || clientToken.isEmpty())) {
                clientToken = manifest.getString("com.facebook.sdk.ClientToken");
            }
            if (applicationId == null || applicationId.isEmpty()) {
                throw new FacebookException("A valid Facebook app id must be set before the SDK is initialized.");
            }
            if (clientToken == null || clientToken.isEmpty()) {
                throw new FacebookException("A valid Facebook client token must be set before the SDK is initialized.");
            }
            initialized = true;
        }
        if (callback != null) new Handler(Looper.getMainLooper()).post(callback::onInitialized);
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static synchronized void setIsDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static synchronized void addLoggingBehavior(LoggingBehavior behavior) {
        loggingBehaviors.add(behavior);
    }

    public static synchronized void removeLoggingBehavior(LoggingBehavior behavior) {
        loggingBehaviors.remove(behavior);
    }

    public static synchronized boolean isLoggingBehaviorEnabled(LoggingBehavior behavior) {
        return debugEnabled && loggingBehaviors.contains(behavior);
    }
}
