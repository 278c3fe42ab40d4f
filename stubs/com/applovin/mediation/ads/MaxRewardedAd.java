// Stand-in for AppLovin MAX's rewarded ad (see MaxFullscreenAd): the reward comes when its video has run.
// getInstance hands a new ad each call (the real one shares one per ad unit).
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxRewardedAdListener;

public class MaxRewardedAd extends MaxFullscreenAd {
    private MaxRewardedAd(String adUnitId, Activity activity) {
        super(adUnitId, activity, "rewarded");
    }

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        return new MaxRewardedAd(adUnitId, activity);
    }

    public void setListener(MaxRewardedAdListener listener) {
        setAdListener(listener);
    }
}
