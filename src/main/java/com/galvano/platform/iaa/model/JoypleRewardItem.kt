/*
 * Pairs a reward item ID with its count and exports both as JSON. If building the object throws,
 * an empty object is returned instead of a partly filled one.
 */
package com.galvano.platform.iaa.model

import org.json.JSONException
import org.json.JSONObject

data class JoypleRewardItem(
    val itemId: String,
    val count: Int
) {
    val infoJson: JSONObject
        get() {
            val jsonObject = try {
                JSONObject().apply {
                    put("item_id", itemId)
                    put("count", count)
                }
            } catch (ignored: JSONException) {
                JSONObject()
            }
            return jsonObject
        }
}
