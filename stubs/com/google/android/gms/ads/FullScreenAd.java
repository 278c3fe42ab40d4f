// Shared part of the AdMob stand-in's rewarded and interstitial ads (not an SDK class): an ad unit id of
// AdMob's form ("ca-app-pub-<publisher>/<unit>") fills, any other fails with ERROR_CODE_INVALID_REQUEST;
// an ad shows once, as a small screen (adnetwork.AdScreen), reporting its events as the SDK does.
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

import adnetwork.AdScreen;

public abstract class FullScreenAd {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private final String adUnitId;
    private FullScreenContentCallback callback;
    private boolean shown;

    protected FullScreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    protected static <T> void load(String adUnitId, AdLoadCallback<T> callback, T ad) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId != null && adUnitId.matches("ca-app-pub-\\d+/\\d+")) callback.onAdLoaded(ad);
            else callback.onAdFailedToLoad(new LoadAdError(ERROR_CODE_INVALID_REQUEST, "Invalid ad unit ID: " + adUnitId));
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    protected void show(Activity activity, String format, Consumer<Void> onReward) {
        if (shown) {
            if (callback != null) {
                callback.onAdFailedToShowFullScreenContent(new AdError(FullScreenContentCallback.ERROR_CODE_AD_REUSED,
                        "The ad has already been shown."));
            }
            return;
        }
        shown = true;
        AdScreen.showAd(activity, "AdMob " + format + " ad " + adUnitId + " (volume " + MobileAds.appVolume + ")",
                onReward != null, new AdScreen.Events() {
                    @Override
                    public void onShown() {
                        if (callback != null) callback.onAdShowedFullScreenContent();
                    }

                    @Override
                    public void onRewarded() {
                        onReward.accept(null);
                    }

                    @Override
                    public void onClosed() {
                        if (callback != null) callback.onAdDismissedFullScreenContent();
                    }
                });
    }
}
