package com.galvano.platform.iaa.ad

import android.app.Activity
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.iaa.JoypleIAAService
import com.galvano.platform.iaa.model.JoypleIAAData
import com.galvano.platform.iaa.model.JoypleRewardItem

/**
 * 광고 네트워크에서 광고를 불러오는 광고 (JoypleIAAService 가 불러온 뒤 게임에 넘긴다)
 */
interface JoypleAdLoader {
    fun load(activity: Activity, callback: (JoypleResult<Void>) -> Unit)
}

/**
 * 광고 한 번의 노출: 노출, 보상, 닫힘, 실패 이벤트를 받아 결과를 한 번만 전달하고 노출 잠금을 푼다.
 */
class JoypleAdShowSession<T> private constructor(
    private val iaaData: JoypleIAAData,
    private val endShow: () -> Unit,
    private val callback: (JoypleResult<T>) -> Unit,
    private val closedResult: (isRewarded: Boolean) -> JoypleResult<T>
) {
    companion object {
        fun rewarded(iaaData: JoypleIAAData, endShow: () -> Unit, callback: (JoypleResult<JoypleRewardItem>) -> Unit) =
            JoypleAdShowSession(iaaData, endShow, callback) { isRewarded ->
                if (isRewarded) {
                    JoypleResult.GetSuccessResult(iaaData.rewardItem)
                } else {
                    JoypleResult.GetFailResult(-5007, "The ad was closed before its reward.")
                }
            }

        fun interstitial(iaaData: JoypleIAAData, endShow: () -> Unit, callback: (JoypleResult<Void>) -> Unit) =
            JoypleAdShowSession(iaaData, endShow, callback) { JoypleResult.GetSuccessResult() }
    }

    private var _isRewarded = false
    private var _isEnded = false

    fun onShown() {
        JoypleIAAService.getInstance().logAdEvent("show", iaaData)
    }

    fun onRewarded() {
        _isRewarded = true
    }

    fun onClosed() {
        end(closedResult(_isRewarded))
    }

    fun onFailed(code: Int, message: String?) {
        end(JoypleResult.GetFailResult(-5006, "Ad show failed : ($code) $message"))
    }

    private fun end(result: JoypleResult<T>) {
        if (_isEnded) return
        _isEnded = true
        endShow()
        callback(result)
    }
}
