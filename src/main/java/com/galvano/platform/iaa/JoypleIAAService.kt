package com.galvano.platform.iaa

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.applovin.sdk.AppLovinMediationProvider
import com.applovin.sdk.AppLovinSdk
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.internal.net.JoypleHttpCall
import com.galvano.platform.common.internal.net.JoypleHttpRequest
import com.galvano.platform.common.internal.net.ServerResponseHandler
import com.galvano.platform.common.internal.net.http.HttpContentType
import com.galvano.platform.common.internal.net.http.HttpMethod
import com.galvano.platform.common.log.JoypleLogger
import com.galvano.platform.common.server.JoypleServer
import com.galvano.platform.common.utils.DeviceUtilsManager
import com.galvano.platform.common.utils.JoypleUtil
import com.galvano.platform.iaa.ad.JoypleAdContent
import com.galvano.platform.iaa.ad.JoypleAdLoader
import com.galvano.platform.iaa.ad.JoypleAdMobAdContent
import com.galvano.platform.iaa.ad.JoypleBaseAd
import com.galvano.platform.iaa.ad.JoypleHouseAdContent
import com.galvano.platform.iaa.ad.JoypleInterstitialAd
import com.galvano.platform.iaa.ad.JoypleMaxAdContent
import com.galvano.platform.iaa.ad.JoypleNetworkInterstitialAd
import com.galvano.platform.iaa.ad.JoypleNetworkRewardedAd
import com.galvano.platform.iaa.ad.JoypleRewardedAd
import com.galvano.platform.iaa.model.AdNetworkAdapterStatus
import com.galvano.platform.iaa.model.JoypleIAAData
import com.galvano.platform.iaa.model.JoypleIAAUnitData
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.AdapterStatus
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import java.io.File
import java.net.URL
import org.json.JSONObject

/**
 * 인앱 광고(IAA) 서비스
 * 광고 네트워크(AdMob, MAX) 초기화와 동의(UMP), IAA 서버의 광고 유닛 정보로 광고를 불러오고, 광고 로그를 IAA 서버에 보낸다.
 */
class JoypleIAAService private constructor() {

    companion object {
        private val TAG = JoypleUtil.GetClassTagName(JoypleIAAService::class.java)

        /** 광고 유닛 정보 조회 API */
        private val IAA_AD_UNIT_INFO_API: String
            get() = JoypleServer.getInstance().getIAAServerUrl() + "/v1/ad-units/info"

        /** 광고 로그(노출, 보상 완료, 스킵) API */
        private val IAA_LOG_API: String
            get() = JoypleServer.getInstance().getIAAServerUrl() + "/v1/logs"

        @JvmStatic
        fun getInstance(): JoypleIAAService {
            return JoypleIAAServiceHolder.INSTANCE
        }
    }

    private object JoypleIAAServiceHolder {
        val INSTANCE = JoypleIAAService()
    }

    private var _context: Context? = null
    private var _adNetworkAdapterStatuses: List<AdNetworkAdapterStatus>? = null

    /**
     * 동의가 필요한 지역이면 동의를 받고, 광고 네트워크들을 초기화한다.
     */
    fun init(activity: Activity, callback: (JoypleResult<List<AdNetworkAdapterStatus>>) -> Unit) {
        _context = activity.applicationContext
        JoypleIAAUtils.settingTestMcc(activity)

        val initializedStatuses = _adNetworkAdapterStatuses
        if (initializedStatuses != null) {
            return JoypleResult.onSuccess(callback, initializedStatuses)
        }

        requestConsent(activity) {
            if (!canRequestAds()) {
                return@requestConsent JoypleResult.onError(callback, -5003, "Ads can not be requested without the user's consent.")
            }

            initAdNetworks(activity) { statuses ->
                _adNetworkAdapterStatuses = statuses
                applyVolume()
                JoypleResult.onSuccess(callback, statuses)
            }
        }
    }

    fun setUserInfo(userKey: String?, characterId: String?) {
        JoypleGameInfoManager.GetInstance().setUserInfo(userKey, characterId)
    }

    fun setVolume(volume: Float) {
        JoypleGameInfoManager.GetInstance().setIAAVolume(volume)
        if (_adNetworkAdapterStatuses != null) {
            applyVolume()
        }
    }

    fun showMediationDebugger(context: Context, originType: AdNetworkType) {
        when (originType) {
            AdNetworkType.ADMOB -> MobileAds.openAdInspector(context) { error ->
                error?.let { JoypleLogger.d(TAG + "Ad inspector error : %s", it.message) }
            }
            AdNetworkType.MAX -> AppLovinSdk.getInstance(context).showMediationDebugger()
            else -> JoypleLogger.d(TAG + "No mediation debugger for %s", originType)
        }
    }

    fun loadRewardedAd(activity: Activity, appKey: String, callback: (JoypleResult<JoypleRewardedAd>) -> Unit) {
        loadAd(activity, appKey, AdFormatType.REWARDED, callback) { data, isDefaultAd ->
            JoypleNetworkRewardedAd(data, createAdContent(data, isDefaultAd, true))
        }
    }

    fun loadInterstitialAd(activity: Activity, appKey: String, callback: (JoypleResult<JoypleInterstitialAd>) -> Unit) {
        loadAd(activity, appKey, AdFormatType.INTERSTITIAL, callback) { data, isDefaultAd ->
            JoypleNetworkInterstitialAd(data, createAdContent(data, isDefaultAd, false))
        }
    }

    fun isPrivacyOptionsRequirement(): Boolean {
        return consentInformation()?.privacyOptionsRequirementStatus == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED
    }

    fun canRequestAds(): Boolean {
        return consentInformation()?.canRequestAds() ?: false
    }

    /**
     * 개인정보 보호 옵션(UMP) 화면을 띄운다.
     */
    fun showPrivacyOptionsForm(activity: Activity, callback: (JoypleResult<Void>) -> Unit) {
        UserMessagingPlatform.showPrivacyOptionsForm(activity) { formError ->
            if (formError != null) {
                JoypleResult.onError(callback, -5004, formError.message)
            } else {
                JoypleResult.onSuccess(callback)
            }
        }
    }

    /**
     * 광고를 보지 않고 넘어간 이벤트를 IAA 서버에 기록한다.
     */
    fun logAdSkipEvent(skipEventType: AdSkipEventType?, placement: String?) {
        if (skipEventType == null) {
            JoypleLogger.e(TAG + "Unknown ad skip event type")
            return
        }

        val info = JSONObject()
        info.put("skip_type", skipEventType.typeValue)
        info.put("placement", placement ?: "")
        sendLog("skip", info)
    }

    /**
     * 광고 이벤트(show, reward_done)를 IAA 서버에 기록한다.
     */
    internal fun logAdEvent(eventType: String, iaaData: JoypleIAAData) {
        sendLog(eventType, iaaData.logEventInfo)
    }

    /**
     * 광고 소재 파일을 받아 캐시에 둔다. 결과는 메인 스레드로 전달된다.
     */
    internal fun download(context: Context, url: String, callback: (File?) -> Unit) {
        val cacheDir = File(context.cacheDir, "joyple_iaa")
        Thread {
            val file = try {
                cacheDir.mkdirs()
                val target = File(cacheDir, Integer.toHexString(url.hashCode()) + "_" + (Uri.parse(url).lastPathSegment ?: ""))
                if (!target.exists()) {
                    val temp = File(cacheDir, target.name + ".tmp")
                    URL(url).openStream().use { input -> temp.outputStream().use { input.copyTo(it) } }
                    temp.renameTo(target)
                }
                target
            } catch (e: Exception) {
                JoypleLogger.e(e, TAG + "download failed : %s", url)
                null
            }
            Handler(Looper.getMainLooper()).post { callback(file) }
        }.start()
    }

    //------------------------------------------------------------------------------------------//

    private fun consentInformation(): ConsentInformation? {
        val context = _context ?: JoypleGameInfoManager.GetInstance().mainContext ?: return null
        return UserMessagingPlatform.getConsentInformation(context)
    }

    private fun requestConsent(activity: Activity, done: () -> Unit) {
        UserMessagingPlatform.getConsentInformation(activity).requestConsentInfoUpdate(activity,
            ConsentRequestParameters.Builder().build(), {
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { formError ->
                    formError?.let { JoypleLogger.d(TAG + "Consent form error : %s", it.message) }
                    done()
                }
            }, { requestError ->
                JoypleLogger.d(TAG + "Consent info update error : %s", requestError.message)
                done()
            })
    }

    private fun initAdNetworks(activity: Activity, callback: (List<AdNetworkAdapterStatus>) -> Unit) {
        val statuses = mutableMapOf<AdNetworkType, AdNetworkAdapterStatus>()
        val onInitialized = { status: AdNetworkAdapterStatus ->
            JoypleLogger.d(TAG + "%s", status)
            statuses[status.adNetworkType] = status
            if (statuses.size == 2) {
                callback(listOf(statuses.getValue(AdNetworkType.ADMOB), statuses.getValue(AdNetworkType.MAX)))
            }
        }

        if (JoypleIAAUtils.enalbeTestInitFail(activity, AdNetworkType.ADMOB)) {
            onInitialized(AdNetworkAdapterStatus(AdNetworkType.ADMOB, "QA test init fail"))
        } else {
            MobileAds.initialize(activity) { initializationStatus ->
                val notReady = initializationStatus.adapterStatusMap.values.filter {
                    it.initializationState != AdapterStatus.State.READY
                }
                onInitialized(AdNetworkAdapterStatus(AdNetworkType.ADMOB,
                    if (notReady.isEmpty()) null else notReady.joinToString { it.description }))
            }
        }

        if (JoypleIAAUtils.enalbeTestInitFail(activity, AdNetworkType.MAX)) {
            onInitialized(AdNetworkAdapterStatus(AdNetworkType.MAX, "QA test init fail"))
        } else {
            val appLovinSdk = AppLovinSdk.getInstance(activity)
            appLovinSdk.setMediationProvider(AppLovinMediationProvider.MAX)
            appLovinSdk.initializeSdk { onInitialized(AdNetworkAdapterStatus(AdNetworkType.MAX)) }
        }
    }

    private fun applyVolume() {
        val volume = JoypleGameInfoManager.GetInstance().iaaVolume
        MobileAds.setAppVolume(volume)
        _context?.let { AppLovinSdk.getInstance(it).settings.isMuted = volume <= 0f }
    }

    private fun createAdContent(data: JoypleIAAData, isDefaultAd: Boolean, isRewarded: Boolean): JoypleAdContent {
        return when {
            isDefaultAd || data.adNetworkType == AdNetworkType.JOYPLE -> JoypleHouseAdContent(data, isDefaultAd, isRewarded)
            data.adNetworkType == AdNetworkType.ADMOB -> JoypleAdMobAdContent(data.adNetworkAdUnitId, isRewarded)
            else -> JoypleMaxAdContent(data.adNetworkAdUnitId, isRewarded)
        }
    }

    private fun isAdNetworkReady(adNetworkType: AdNetworkType): Boolean {
        if (adNetworkType == AdNetworkType.JOYPLE) return true
        return _adNetworkAdapterStatuses?.firstOrNull { it.adNetworkType == adNetworkType }?.isSuccess == true
    }

    /**
     * IAA 서버의 광고 유닛 정보로 광고를 만들어 불러온다.
     * 광고 네트워크가 광고를 주지 못하면, 기본 광고가 제공되는 유닛은 기본 광고로 대신한다.
     */
    private fun <T : JoypleBaseAd> loadAd(activity: Activity, appKey: String, formatType: AdFormatType,
                                          callback: (JoypleResult<T>) -> Unit,
                                          createAd: (JoypleIAAUnitData, Boolean) -> T) {
        if (_adNetworkAdapterStatuses == null) {
            return JoypleResult.onError(callback, -5001, "IAA is not initialized!!")
        }

        requestAdUnitData(appKey) { result ->
            val data = result.content
            if (!result.isSuccess || data == null) {
                return@requestAdUnitData JoypleResult.onError(callback, result)
            }
            if (data.adFormatType != formatType) {
                return@requestAdUnitData JoypleResult.onError(callback, -5008, "Ad unit($appKey) is ${data.adFormatType}, not $formatType.")
            }
            data.isGDPRData = isPrivacyOptionsRequirement()

            //Joyple 자체 광고가 아니고 기본 광고가 제공되는 유닛은, 광고 네트워크가 광고를 주지 못하면 기본 광고로 대신한다.
            val canUseDefaultAd = data.isDefaultAdProvided && data.adNetworkType != AdNetworkType.JOYPLE
            val loadDefaultAd = { failResult: JoypleResult<Void> ->
                if (!canUseDefaultAd) {
                    JoypleResult.onError(callback, -5005, "Ad load failed : (${failResult.errorCode}) ${failResult.errorMessage}")
                } else {
                    JoypleLogger.d(TAG + "%s ad load failed (%s), loading the default ad", data.adNetworkType, failResult.errorMessage)
                    loadAdWith(activity, createAd(data, true), callback) {
                        JoypleResult.onError(callback, -5005, "Default ad load failed : ${it.errorMessage}")
                    }
                }
            }

            if (canUseDefaultAd && JoypleIAAUtils.enableDefaultAdTest(activity)) {
                return@requestAdUnitData loadDefaultAd(JoypleResult.GetFailResult(-1, "QA default ad test"))
            }
            if (!isAdNetworkReady(data.adNetworkType)) {
                return@requestAdUnitData loadDefaultAd(JoypleResult.GetFailResult(-5001, "${data.adNetworkType} is not initialized"))
            }
            loadAdWith(activity, createAd(data, false), callback, loadDefaultAd)
        }
    }

    private fun <T : JoypleBaseAd> loadAdWith(activity: Activity, ad: T, callback: (JoypleResult<T>) -> Unit,
                                              onFailed: (JoypleResult<Void>) -> Unit) {
        (ad as JoypleAdLoader).load(activity) { loadResult ->
            if (loadResult.isSuccess) {
                JoypleResult.onSuccess(callback, ad)
            } else {
                ad.release()
                onFailed(loadResult)
            }
        }
    }

    private fun requestAdUnitData(joypleAdUnitId: String, callback: (JoypleResult<JoypleIAAUnitData>) -> Unit) {
        val request = JoypleHttpRequest.Builder(IAA_AD_UNIT_INFO_API)
            .method(HttpMethod.GET)
            .addParameter("game_code", JoypleGameInfoManager.GetInstance().gameCode)
            .addParameter("joyple_ad_unit_id", joypleAdUnitId)
            .addParameter("userkey", JoypleGameInfoManager.GetInstance().iaaUserKey ?: "")
            .addParameter("mcc", DeviceUtilsManager.GetInstance().getMcc() ?: "")
            .build()

        JoypleHttpCall.call(request, ServerResponseHandler(TAG + "requestAdUnitData") { result ->
            Handler(Looper.getMainLooper()).post {
                val content = result.content
                when {
                    !result.isSuccess -> JoypleResult.onError(callback, result)
                    content == null -> JoypleResult.onError(callback, -5005, "Ad unit($joypleAdUnitId) info is empty.")
                    else -> JoypleResult.onSuccess(callback, JoypleIAAUnitData(content))
                }
            }
        })
    }

    private fun sendLog(eventType: String, info: JSONObject) {
        val gameInfoManager = JoypleGameInfoManager.GetInstance()
        info.put("event_type", eventType)
        info.put("game_code", gameInfoManager.gameCode)
        info.put("userkey", gameInfoManager.iaaUserKey ?: "")
        info.put("character_id", gameInfoManager.iaaGameCharacterInfo?.characterId ?: "")

        val request = JoypleHttpRequest.Builder(IAA_LOG_API)
            .method(HttpMethod.POST)
            .contentType(HttpContentType.JSON)
            .parameters(info)
            .build()

        JoypleHttpCall.call(request, ServerResponseHandler(TAG + "sendLog($eventType)") { result ->
            if (!result.isSuccess) {
                JoypleLogger.d(TAG + "%s log failed : %s", eventType, result.errorMessage)
            }
        })
    }
}
