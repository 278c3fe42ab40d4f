package com.galvano.platform.iaa.ad

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.mediation.ads.MaxRewardedAd
import com.galvano.platform.common.core.JoypleResult

/**
 * AppLovin MAX 보상형/전면 광고. MAX 광고 이벤트를 불러오기 결과와 노출 중인 광고에 전달한다.
 */
class JoypleMaxAdContent(
    private val adUnitId: String,
    private val isRewarded: Boolean
) : JoypleAdContent, MaxRewardedAdListener {
    private var _rewardedAd: MaxRewardedAd? = null
    private var _interstitialAd: MaxInterstitialAd? = null
    private var _loadCallback: ((JoypleResult<Void>) -> Unit)? = null
    private var _session: JoypleAdShowSession<*>? = null

    override fun load(activity: Activity, callback: (JoypleResult<Void>) -> Unit) {
        _loadCallback = callback
        if (isRewarded) {
            _rewardedAd = MaxRewardedAd.getInstance(adUnitId, activity).also {
                it.setListener(this)
                it.loadAd()
            }
        } else {
            _interstitialAd = MaxInterstitialAd(adUnitId, activity).also {
                it.setListener(this)
                it.loadAd()
            }
        }
    }

    override fun show(activity: Activity, placement: String, session: JoypleAdShowSession<*>) {
        _session = session
        val rewardedAd = _rewardedAd
        val interstitialAd = _interstitialAd
        when {
            rewardedAd != null -> rewardedAd.showAd(placement)
            interstitialAd != null -> interstitialAd.showAd(placement)
            else -> session.onFailed(-1, "The ad is released.")
        }
    }

    override fun release() {
        _rewardedAd?.destroy()
        _interstitialAd?.destroy()
        _rewardedAd = null
        _interstitialAd = null
    }

    override fun onAdLoaded(ad: MaxAd) {
        _loadCallback?.let { JoypleResult.onSuccess(it) }
        _loadCallback = null
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        _loadCallback?.let { JoypleResult.onError(it, error.code, error.message) }
        _loadCallback = null
    }

    override fun onAdDisplayed(ad: MaxAd) {
        _session?.onShown()
    }

    override fun onAdHidden(ad: MaxAd) {
        _session?.onClosed()
    }

    override fun onAdClicked(ad: MaxAd) {
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        _session?.onFailed(error.code, error.message)
    }

    override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
        _session?.onRewarded()
    }
}
