/*
 * Parses one ad slot's JSON into the fields every ad network shares, and leaves network type, unit
 * ID, reward item and log info to subclasses. Missing keys fall back to empty strings or the given
 * defaults. The default-ad path is set after construction: setDefaultAdHtml loads the template and
 * turns isDefaultVideo on, which changes showAdType and iaaType.
 */
package com.galvano.platform.iaa.model

import com.galvano.platform.common.log.JoypleLogger
import com.galvano.platform.iaa.AdFormatType
import com.galvano.platform.iaa.AdNetworkType
import com.galvano.platform.iaa.AdType
import org.json.JSONException
import org.json.JSONObject
import java.io.BufferedReader
import java.io.File
import java.io.FileReader

abstract class JoypleIAAData(
    data: JSONObject,
) {
    val rawInfo: String = data.toString()
    val logId: String = data.optString("log_id")
    val joypleAdUnitId: String = data.optString("joyple_ad_unit_id")
    /**
     * A missing key gives "NONE". A name that matches no AdFormatType makes valueOf throw, which
     * is logged and also gives NONE.
     */
    var _adFormatType: AdFormatType = try {
        AdFormatType.valueOf(data.optString("ad_format_type", "NONE"))
    } catch (e: Exception) {
        val errorMessage = "JoypleIAAData init error : ${e.message}"
        JoypleLogger.e(errorMessage)
        AdFormatType.NONE
    }

    /**
     * When the key is absent, this defaults to true, not false.
     */
    var isDefaultAdProvided: Boolean = data.optBoolean("is_default_ad_provided", true)
    val defaultAdVideoUrl: String = data.optString("default_video_url")
    val defaultAdHtmlUrl: String = data.optString("default_video_html")
    val defaultTimeToReward: Int = data.optInt("default_ad_time_to_reward", 15) // 기본값 15초
    private var _defaultAdTemplateHtml = ""
    private var _defaultAdVideoFilePath = ""

    val adFormatType: AdFormatType
        get() = _adFormatType

    var isDefaultVideo = false

    var isGDPRData = false

    var placement: String = ""

    val defaultAdTemplateHtml: String
        get() = _defaultAdTemplateHtml

    val defaultAdVideoFilePath: String
        get() = _defaultAdVideoFilePath

    val showAdType: AdType
        get() {
            // A default video takes priority over the network type. Otherwise JOYPLE maps to the
            // in-house ad and any other network maps to mediation.
            return if (isDefaultVideo) {
                AdType.DEFAULT
            } else {
                if (adNetworkType == AdNetworkType.JOYPLE) {
                    AdType.JOYPLE_IN_HOUSE
                } else {
                    AdType.MEDIATION
                }
            }
        }

    abstract val adNetworkType: AdNetworkType

    abstract val adNetworkAdUnitId: String

    abstract val rewardItem: JoypleRewardItem

    @get:Throws(JSONException::class)
    abstract val logEventInfo: JSONObject

    @Throws(Exception::class)
    fun setDefaultAdHtml(defaultHtmlFile: File) {
        val sb = StringBuilder()
        // Each line gets a trailing newline, so the template ends with one even when the file does
        // not. If reading throws, the template and isDefaultVideo keep their earlier values.
        BufferedReader(FileReader(defaultHtmlFile)).use { br ->
            br.forEachLine { line ->
                sb.append(line).append("\n")
            }
        }
        _defaultAdTemplateHtml = sb.toString()
        isDefaultVideo = true
    }

    fun setDefaultLocalVideoPath(videoFile: File?) {
        JoypleLogger.d("setDefaultLocalVideoPath : ${videoFile?.absolutePath}")
        _defaultAdVideoFilePath = videoFile?.absolutePath.toString()
    }
}
