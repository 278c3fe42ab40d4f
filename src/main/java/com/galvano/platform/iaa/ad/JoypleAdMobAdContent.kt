package com.galvano.platform.iaa.ad

import android.app.Activity
import com.galvano.platform.common.core.JoypleResult
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

/**
 * AdMob 보상형/전면 광고
 */
class JoypleAdMobAdContent(
    private val adUnitId: String,
    private val isRewarded: Boolean
) : JoypleAdContent {
    private var _rewardedAd: RewardedAd? = null
    private var _interstitialAd: InterstitialAd? = null

    override fun load(activity: Activity, callback: (JoypleResult<Void>) -> Unit) {
        val request = AdRequest.Builder().build()
        val onLoadFailed = { error: LoadAdError -> JoypleResult.onError(callback, error.code, error.message) }

        if (isRewarded) {
            RewardedAd.load(activity, adUnitId, request, object : RewardedAdLoadCallback() {
                override fun onAdLoaded(ad: RewardedAd) {
                    _rewardedAd = ad
                    JoypleResult.onSuccess(callback)
                }

                override fun onAdFailedToLoad(error: LoadAdError) = onLoadFailed(error)
            })
        } else {
            InterstitialAd.load(activity, adUnitId, request, object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) {
                    _interstitialAd = ad
                    JoypleResult.onSuccess(callback)
                }

                override fun onAdFailedToLoad(error: LoadAdError) = onLoadFailed(error)
            })
        }
    }

    override fun show(activity: Activity, placement: String, session: JoypleAdShowSession<*>) {
        val contentCallback = object : FullScreenContentCallback() {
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

        val rewardedAd = _rewardedAd
        val interstitialAd = _interstitialAd
        when {
            rewardedAd != null -> {
                rewardedAd.setFullScreenContentCallback(contentCallback)
                rewardedAd.show(activity) { session.onRewarded() }
            }
            interstitialAd != null -> {
                interstitialAd.setFullScreenContentCallback(contentCallback)
                interstitialAd.show(activity)
            }
            else -> session.onFailed(-1, "The ad is released.")
        }
    }

    override fun release() {
        _rewardedAd = null
        _interstitialAd = null
    }
}
