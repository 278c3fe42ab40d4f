// Stand-in for AppLovin MAX's interstitial ad (see MaxFullscreenAd).
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd extends MaxFullscreenAd {
    public MaxInterstitialAd(String adUnitId, Activity activity) {
        super(adUnitId, activity, "interstitial");
    }

    public void setListener(MaxAdListener listener) {
        setAdListener(listener);
    }
}
