// Shared part of the AppLovin MAX stand-in's rewarded and interstitial ads (not an SDK class): an ad unit
// id of MAX's form (16 hex digits) fills, any other fails with NO_FILL; a loaded ad is ready until it is
// shown, as a small screen (adnetwork.AdScreen) reporting its events to the listener.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.sdk.AppLovinSdk;

import adnetwork.AdScreen;

public abstract class MaxFullscreenAd {
    public static final int NO_FILL = 204;
    public static final int FULLSCREEN_AD_NOT_READY = -24;

    private final String adUnitId;
    private final Activity activity;
    private final String format;
    private MaxAdListener listener;
    private boolean ready;

    protected MaxFullscreenAd(String adUnitId, Activity activity, String format) {
        this.adUnitId = adUnitId;
        this.activity = activity;
        this.format = format;
    }

    protected void setAdListener(MaxAdListener listener) {
        this.listener = listener;
    }

    private final MaxAd ad = new MaxAd() {
    };

    private static MaxError error(int code, String message) {
        return new MaxError() {
            @Override
            public int getCode() {
                return code;
            }

            @Override
            public String getMessage() {
                return message;
            }
        };
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId != null && adUnitId.matches("[0-9a-f]{16}")) {
                ready = true;
                listener.onAdLoaded(ad);
            } else {
                listener.onAdLoadFailed(adUnitId, error(NO_FILL, "No fill for ad unit " + adUnitId));
            }
        });
    }

    public void showAd(String placement) {
        if (!ready) {
            listener.onAdDisplayFailed(ad, error(FULLSCREEN_AD_NOT_READY, "Attempting to show ad that is not ready"));
            return;
        }
        ready = false;
        boolean muted = AppLovinSdk.getInstance(activity).getSettings().isMuted();
        AdScreen.showAd(activity, "MAX " + format + " ad " + adUnitId + " at " + placement + (muted ? " (muted)" : ""),
                listener instanceof MaxRewardedAdListener, new AdScreen.Events() {
                    @Override
                    public void onShown() {
                        listener.onAdDisplayed(ad);
                    }

                    @Override
                    public void onRewarded() {
                        ((MaxRewardedAdListener) listener).onUserRewarded(ad, new com.applovin.mediation.MaxReward() {
                        });
                    }

                    @Override
                    public void onClosed() {
                        listener.onAdHidden(ad);
                    }
                });
    }

    public void destroy() {
        ready = false;
    }
}
