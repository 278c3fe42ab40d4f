/*
 * Parses an ad push change record from JSON into its type, on/off status and change timestamp.
 */
package com.galvano.platform.message.model

import org.json.JSONObject

class AdPushInfo(data: JSONObject) {

    var raw: JSONObject = data
    var adType: String = data.optString("changed_ad_type")
    /**
     * Only the exact string "on" is active; a missing or other value maps to ShowAndDeactive, and
     * Hide is never produced here.
     */
    var pushStatus = if (data.optString("changed_ad_status") == "on") PushStatus.ShowAndActive else PushStatus.ShowAndDeactive
    var changedTime = data.optLong("changed_date")

    override fun toString(): String {
        return """AdPushInfo {AdType = $adType
PushStatus = $pushStatus
ChangedTime = $changedTime}"""
    }
}
