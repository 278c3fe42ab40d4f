/*
 * Records whether one ad network's adapter started. Success is judged by ObjectUtils.isEmpty on
 * the error message, and the network type and success flag can both be exported as JSON.
 */
package com.galvano.platform.iaa.model

import com.galvano.platform.common.utils.ObjectUtils
import com.galvano.platform.iaa.AdNetworkType
import org.json.JSONException
import org.json.JSONObject

data class AdNetworkAdapterStatus(
    val adNetworkType: AdNetworkType,
    val errorMessage: String? = null
) {
    val isSuccess: Boolean
        get() = ObjectUtils.isEmpty(errorMessage)

    val infoJson: JSONObject
        get() {
            val jsonObject = JSONObject()
            try {
                jsonObject.put("ad_network_type", adNetworkType)
                jsonObject.put("initialization_success", isSuccess)
            } catch (ignored: JSONException) {
            }
            return jsonObject
        }
}
