package com.galvano.platform.iaa.ad

import android.app.Activity
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.iaa.JoypleIAAService
import com.galvano.platform.iaa.model.JoypleIAAData
import com.galvano.platform.iaa.model.JoypleRewardItem
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.mediation.ads.MaxRewardedAd

/**
 * AppLovin MAX 보상형 광고
 */
class JoypleMaxRewardedAd(
    private val iaaData: JoypleIAAData
) : JoypleRewardedAd(iaaData), JoypleAdLoader {
    private var _maxAd: MaxRewardedAd? = null
    private val _listener = JoypleMaxAdListener()

    override val isGDPRDelay: Boolean
        get() = iaaData.isGDPRData

    override fun load(activity: Activity, callback: (JoypleResult<Void>) -> Unit) {
        _listener.loadCallback = callback
        _maxAd = MaxRewardedAd.getInstance(adNetworkAdUnitId, activity).apply {
            setListener(_listener)
            loadAd()
        }
    }

    override fun show(activity: Activity, placement: String, callback: (JoypleResult<JoypleRewardItem>) -> Unit) {
        checkShowAd { check ->
            if (!check.isSuccess) {
                return@checkShowAd JoypleResult.onError(callback, check)
            }

            iaaData.placement = placement
            val session = JoypleAdShowSession.rewarded(iaaData, ::endFlagIAAShowAsync, callback)
            val ad = _maxAd ?: return@checkShowAd session.onFailed(-1, "The ad is released.")
            _listener.session = session
            ad.showAd(placement)
        }
    }

    override fun rewardDone() {
        JoypleIAAService.getInstance().logAdEvent("reward_done", iaaData)
        release()
    }

    override fun release() {
        _maxAd?.destroy()
        _maxAd = null
    }
}

/**
 * AppLovin MAX 전면 광고
 */
class JoypleMaxInterstitialAd(
    private val iaaData: JoypleIAAData
) : JoypleInterstitialAd(iaaData), JoypleAdLoader {
    private var _maxAd: MaxInterstitialAd? = null
    private val _listener = JoypleMaxAdListener()

    override val isGDPRDelay: Boolean
        get() = iaaData.isGDPRData

    override fun load(activity: Activity, callback: (JoypleResult<Void>) -> Unit) {
        _listener.loadCallback = callback
        _maxAd = MaxInterstitialAd(adNetworkAdUnitId, activity).apply {
            setListener(_listener)
            loadAd()
        }
    }

    override fun show(activity: Activity, placement: String, callback: (JoypleResult<Void>) -> Unit) {
        checkShowAd { check ->
            if (!check.isSuccess) {
                return@checkShowAd JoypleResult.onError(callback, check)
            }

            iaaData.placement = placement
            val session = JoypleAdShowSession.interstitial(iaaData, ::endFlagIAAShowAsync, callback)
            val ad = _maxAd ?: return@checkShowAd session.onFailed(-1, "The ad is released.")
            _listener.session = session
            ad.showAd(placement)
        }
    }

    override fun release() {
        _maxAd?.destroy()
        _maxAd = null
    }
}

/**
 * MAX 광고 이벤트를 불러오기 결과와 노출 중인 광고에 전달한다.
 */
private class JoypleMaxAdListener : MaxRewardedAdListener {
    var loadCallback: ((JoypleResult<Void>) -> Unit)? = null
    var session: JoypleAdShowSession<*>? = null

    override fun onAdLoaded(ad: MaxAd) {
        loadCallback?.let { JoypleResult.onSuccess(it) }
        loadCallback = null
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        loadCallback?.let { JoypleResult.onError(it, error.code, error.message) }
        loadCallback = null
    }

    override fun onAdDisplayed(ad: MaxAd) {
        session?.onShown()
    }

    override fun onAdHidden(ad: MaxAd) {
        session?.onClosed()
    }

    override fun onAdClicked(ad: MaxAd) {
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        session?.onFailed(error.code, error.message)
    }

    override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
        session?.onRewarded()
    }
}
