package com.galvano.platform.iaa.ad

import android.app.Activity
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.iaa.JoypleIAAService
import com.galvano.platform.iaa.model.JoypleIAAData
import com.galvano.platform.iaa.model.JoypleRewardItem

/**
 * 광고 네트워크별로 광고를 불러오고 보여주는 부분 (AdMob, MAX, Joyple 자체/기본 광고)
 */
interface JoypleAdContent {
    fun load(activity: Activity, callback: (JoypleResult<Void>) -> Unit)

    fun show(activity: Activity, placement: String, session: JoypleAdShowSession<*>)

    fun release()
}

/**
 * 광고 네트워크의 보상형 광고
 */
class JoypleNetworkRewardedAd(
    private val iaaData: JoypleIAAData,
    private val content: JoypleAdContent
) : JoypleRewardedAd(iaaData), JoypleAdLoader {

    override val isGDPRDelay: Boolean
        get() = iaaData.isGDPRData

    override fun load(activity: Activity, callback: (JoypleResult<Void>) -> Unit) {
        content.load(activity, callback)
    }

    override fun show(activity: Activity, placement: String, callback: (JoypleResult<JoypleRewardItem>) -> Unit) {
        checkShowAd { check ->
            if (!check.isSuccess) {
                return@checkShowAd JoypleResult.onError(callback, check)
            }

            iaaData.placement = placement
            content.show(activity, placement, JoypleAdShowSession.rewarded(iaaData, ::endFlagIAAShowAsync, callback))
        }
    }

    override fun rewardDone() {
        JoypleIAAService.getInstance().logAdEvent("reward_done", iaaData)
        release()
    }

    override fun release() {
        content.release()
    }
}

/**
 * 광고 네트워크의 전면 광고
 */
class JoypleNetworkInterstitialAd(
    private val iaaData: JoypleIAAData,
    private val content: JoypleAdContent
) : JoypleInterstitialAd(iaaData), JoypleAdLoader {

    override val isGDPRDelay: Boolean
        get() = iaaData.isGDPRData

    override fun load(activity: Activity, callback: (JoypleResult<Void>) -> Unit) {
        content.load(activity, callback)
    }

    override fun show(activity: Activity, placement: String, callback: (JoypleResult<Void>) -> Unit) {
        checkShowAd { check ->
            if (!check.isSuccess) {
                return@checkShowAd JoypleResult.onError(callback, check)
            }

            iaaData.placement = placement
            content.show(activity, placement, JoypleAdShowSession.interstitial(iaaData, ::endFlagIAAShowAsync, callback))
        }
    }

    override fun release() {
        content.release()
    }
}
