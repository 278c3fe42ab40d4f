/*
 * Holds the shared base for ad objects built from a JoypleIAAData. It copies the identifiers out
 * at construction, reports them as JSON and keeps two ads from showing at once. Subclasses call
 * checkShowAd before showing and endFlagIAAShowAsync when the show ends. The guard state lives in
 * the companion, so every ad instance in the process shares it.
 */
package com.galvano.platform.iaa.ad

import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.log.JoypleLogger
import com.galvano.platform.common.utils.JoypleUtil
import com.galvano.platform.iaa.AdFormatType
import com.galvano.platform.iaa.model.JoypleIAAData
import org.json.JSONException
import org.json.JSONObject

abstract class JoypleBaseAd (
    private val _joypleIAAData: JoypleIAAData
) {
    companion object {
        private val TAG = JoypleUtil.GetClassTagName(JoypleBaseAd::class.java)
        private val _asyncJoypleIAAShowLock = Object()
        private var _asyncJoypleIAAShow = false
        private var _lockStartTime = 0L
        /**
         * Sets how long a raised show flag blocks other shows, so a show that never clears its
         * flag stops blocking after this many milliseconds.
         */
        private const val LOCK_TIME = 5000L
    }

    val joypleAdUniId: String = _joypleIAAData.joypleAdUnitId
    val adNetworkAdUnitId: String = _joypleIAAData.adNetworkAdUnitId
    val logId: String = _joypleIAAData.logId
    val adFormatType: AdFormatType = _joypleIAAData.adFormatType

    protected fun checkShowAd(callback: (JoypleResult<Void>) -> Unit) {
        val userId = JoypleGameInfoManager.GetInstance().iaaUserKey
        // The user key is checked outside the lock, so a missing key fails without touching the
        // show flag.
        if (userId.isNullOrBlank()) {
            JoypleResult.onError(callback, -5002, "userkey is null!!")
            return
        }

        // For example, with the flag set at time 1000, a call at 4000 sees a gap of 3000, which is
        // below 5000, and fails with -5013. A call at 7000 sees a gap of 6000, so it succeeds and
        // restarts the window.
        synchronized(_asyncJoypleIAAShowLock) {
            val diffIntervalTime = System.currentTimeMillis() - _lockStartTime
            if (_asyncJoypleIAAShow && LOCK_TIME > diffIntervalTime) {
                JoypleResult.onError(callback, -5013, "Ads are already showing.")
            } else {
                _asyncJoypleIAAShow = true
                _lockStartTime = System.currentTimeMillis()
                JoypleLogger.d(TAG + "Staring async Joyple IAA Show")
                JoypleResult.onSuccess(callback)
            }
        }
    }

    protected fun endFlagIAAShowAsync() {
        synchronized(_asyncJoypleIAAShowLock) {
            JoypleLogger.d(TAG + "Ending async Joyple IAA Show")
            _asyncJoypleIAAShow = false
            _lockStartTime = 0L
        }
    }

    abstract val isGDPRDelay: Boolean

    val iaaType: String
        get() {
            return if (_joypleIAAData.isDefaultVideo) {
                "DEFAULT"
            } else {
                _joypleIAAData.adNetworkType.name
            }
        }

    val infoJson: JSONObject
        get() {
            val jsonObject = JSONObject()
            // A JSONException keeps the fields added so far, and the object is still returned.
            try {
                jsonObject.put("iaa_type", iaaType)
                jsonObject.put("log_id", logId)
                jsonObject.put("joyple_ad_unit_id", joypleAdUniId)
                jsonObject.put("ad_network_ad_unit_id", adNetworkAdUnitId)
                jsonObject.put("is_gdpr_delay", isGDPRDelay)
            } catch (ignore: JSONException) {
            }
            return jsonObject
        }

    abstract fun release()


}
