package com.galvano.platform.message

import com.galvano.platform.common.server.JoypleServer

/**
 * Each URL is computed once, when this object is first used. The server base URLs must be set
 * before then, because later changes are not picked up.
 */
object JoypleMessageAPI {

    /**
     * 조이시티 푸시 서버 푸시 설정값 변경 API
     */
    val GALVANO_PUSH_SETTING_API = JoypleServer.getInstance().pushServerUrl + "/v2/set-token"

    /**
     * 조이시티 푸시 서버 푸시 상태값 변경 API
     */
    val GALVANO_PUSH_UPDATED_STATUS_API = JoypleServer.getInstance().pushServerUrl + "/v2/users/set-status"

    /**
     * 조이시티 푸시 동시발송 API
     */
    val GALVANO_PUSH_EACH_SEND_API = JoypleServer.getInstance().pushServerUrl + "/v2/send/each"

    val GALVANO_PUSH_STATUS_API = JoypleServer.getInstance().pushServerUrl + "/v2/users/status"

    val GALVANO_AD_PUSH_UPDATED_STATUS_API = JoypleServer.getInstance().contentServerUrl + "/v2.1/policy/ad-information/set-status"

}
