// Stand-in for AdMob's rewarded ad (see FullScreenAd): the reward comes when its video has run.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd extends FullScreenAd {
    private RewardedAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        load(adUnitId, callback, new RewardedAd(adUnitId));
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        show(activity, "rewarded", unused -> listener.onUserEarnedReward(new RewardItem() {
        }));
    }
}
