package com.galvano.platform.iaa.model

import com.galvano.platform.iaa.AdNetworkType
import org.json.JSONObject

/**
 * IAA 서버가 내려준 광고 유닛 정보
 * (ad_network_type, ad_network_ad_unit_id, reward{item_id, count} + JoypleIAAData 공통 항목)
 */
class JoypleIAAUnitData(data: JSONObject) : JoypleIAAData(data) {

    override val adNetworkType: AdNetworkType = AdNetworkType.fromInt(data.optInt("ad_network_type"))

    override val adNetworkAdUnitId: String = data.optString("ad_network_ad_unit_id")

    override val rewardItem: JoypleRewardItem = data.optJSONObject("reward").let { reward ->
        JoypleRewardItem(reward?.optString("item_id") ?: "", reward?.optInt("count") ?: 0)
    }

    override val logEventInfo: JSONObject
        get() = JSONObject().apply {
            put("log_id", logId)
            put("joyple_ad_unit_id", joypleAdUnitId)
            put("ad_network_type", adNetworkType.typeValue)
            put("ad_network_ad_unit_id", adNetworkAdUnitId)
            put("ad_type", showAdType.typeValue)
            put("placement", placement)
        }
}
