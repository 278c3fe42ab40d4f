// Stand-in for the Google Mobile Ads SDK (AdMob): initialization, app volume, and the ad inspector
// (a small screen). Its ads show as small screens too (see FullScreenAd).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import adnetwork.AdScreen;

public class MobileAds {
    static float appVolume = 1.0f;
    private static boolean initialized;

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            listener.onInitializationComplete(new InitializationStatus(MobileAds.class.getName(),
                    new AdapterStatus(AdapterStatus.State.READY, "Google Mobile Ads")));
        });
    }

    public static void setAppVolume(float volume) {
        appVolume = volume;
    }

    public static void openAdInspector(Context context, OnAdInspectorClosedListener listener) {
        AdScreen.showInfo(context, () -> listener.onAdInspectorClosed(null), "AdMob Ad Inspector", "initialized: " + initialized, "app volume: " + appVolume);
    }
}
