/*
 * Push registration token tagged with its provider type, matched by integer value.
 */
package com.galvano.platform.message.model

class RegistrationID(val type: TYPE, val registrationID: String) {

    fun isEqualPushType(pushTypeValue: Int) = type.value == pushTypeValue

    enum class TYPE(val value: Int) {
        FCM(0)
    }
}
