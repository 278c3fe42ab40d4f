package com.galvano.platform.iaa.ad

import android.app.Activity
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.iaa.JoypleIAAService
import com.galvano.platform.iaa.model.JoypleIAAData
import com.galvano.platform.iaa.model.JoypleRewardItem
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

/**
 * AdMob 보상형 광고
 */
class JoypleAdMobRewardedAd(
    private val iaaData: JoypleIAAData
) : JoypleRewardedAd(iaaData), JoypleAdLoader {
    private var _rewardedAd: RewardedAd? = null

    override val isGDPRDelay: Boolean
        get() = iaaData.isGDPRData

    override fun load(activity: Activity, callback: (JoypleResult<Void>) -> Unit) {
        RewardedAd.load(activity, adNetworkAdUnitId, AdRequest.Builder().build(), object : RewardedAdLoadCallback() {
            override fun onAdLoaded(ad: RewardedAd) {
                _rewardedAd = ad
                JoypleResult.onSuccess(callback)
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                JoypleResult.onError(callback, error.code, error.message)
            }
        })
    }

    override fun show(activity: Activity, placement: String, callback: (JoypleResult<JoypleRewardItem>) -> Unit) {
        checkShowAd { check ->
            if (!check.isSuccess) {
                return@checkShowAd JoypleResult.onError(callback, check)
            }

            iaaData.placement = placement
            val session = JoypleAdShowSession.rewarded(iaaData, ::endFlagIAAShowAsync, callback)
            val ad = _rewardedAd ?: return@checkShowAd session.onFailed(-1, "The ad is released.")
            ad.setFullScreenContentCallback(adMobContentCallback(session))
            ad.show(activity) { session.onRewarded() }
        }
    }

    override fun rewardDone() {
        JoypleIAAService.getInstance().logAdEvent("reward_done", iaaData)
        release()
    }

    override fun release() {
        _rewardedAd = null
    }
}

/**
 * AdMob 전면 광고
 */
class JoypleAdMobInterstitialAd(
    private val iaaData: JoypleIAAData
) : JoypleInterstitialAd(iaaData), JoypleAdLoader {
    private var _interstitialAd: InterstitialAd? = null

    override val isGDPRDelay: Boolean
        get() = iaaData.isGDPRData

    override fun load(activity: Activity, callback: (JoypleResult<Void>) -> Unit) {
        InterstitialAd.load(activity, adNetworkAdUnitId, AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(ad: InterstitialAd) {
                _interstitialAd = ad
                JoypleResult.onSuccess(callback)
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                JoypleResult.onError(callback, error.code, error.message)
            }
        })
    }

    override fun show(activity: Activity, placement: String, callback: (JoypleResult<Void>) -> Unit) {
        checkShowAd { check ->
            if (!check.isSuccess) {
                return@checkShowAd JoypleResult.onError(callback, check)
            }

            iaaData.placement = placement
            val session = JoypleAdShowSession.interstitial(iaaData, ::endFlagIAAShowAsync, callback)
            val ad = _interstitialAd ?: return@checkShowAd session.onFailed(-1, "The ad is released.")
            ad.setFullScreenContentCallback(adMobContentCallback(session))
            ad.show(activity)
        }
    }

    override fun release() {
        _interstitialAd = null
    }
}

private fun adMobContentCallback(session: JoypleAdShowSession<*>) = object : FullScreenContentCallback() {
    override fun onAdShowedFullScreenContent() {
        session.onShown()
    }

    override fun onAdDismissedFullScreenContent() {
        session.onClosed()
    }

    override fun onAdFailedToShowFullScreenContent(error: AdError) {
        session.onFailed(error.code, error.message)
    }
}
