/*
 * Pairs ad and night push states and serializes them to JSON for sending.
 */
package com.galvano.platform.message.model

import com.galvano.platform.common.log.JoypleLogger
import org.json.JSONException
import org.json.JSONObject

data class PushStatusInfo(
    val adPushStatus: PushStatus,
    val nightPushStatus: PushStatus
) {
    /**
     * Writes enum names, not their integer values. A JSONException is logged and yields an empty
     * object.
     */
    fun getJsonData() : JSONObject {
        return try {
            JSONObject().apply {
                put("ad_push_status", adPushStatus.name)
                put("night_push_status", nightPushStatus.name)
            }
        } catch (e: JSONException) {
            JoypleLogger.d("PushStatusInfo getJsonData JSONException : $e")
            JSONObject()
        }
    }

    /**
     * Multi-line form with one status per line.
     */
    override fun toString(): String {
        val adPushInfo = "\nAdPushStatusType = ${adPushStatus}"
        val nightPushInfo = "\nNightPushStatusType = ${nightPushStatus}"

        return "PushStatusInfo {${adPushInfo}${nightPushInfo}\n}"
    }
}
