/*
 * Settings for one push type; the JSON constructor maps an unknown or missing push_type to AD and
 * missing flags to false.
 */
package com.galvano.platform.message.model

import org.json.JSONObject

data class PushSettingInfo(
    val pushType: PushType,
    val isToastEnabled: Boolean,
    val isPushEnabled: Boolean,
) {
    constructor(data: JSONObject): this(
        PushType.values().firstOrNull { it.name == data.optString("push_type") } ?: PushType.AD,
        data.optBoolean("is_show_toast", false),
        data.optBoolean("push_enable", false),
    )
}
