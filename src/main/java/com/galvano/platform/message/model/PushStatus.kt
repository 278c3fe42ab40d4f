/*
 * Push display states, each paired with its own integer value.
 */
package com.galvano.platform.message.model

enum class PushStatus(val value: Int) {
    ShowAndActive(0),
    ShowAndDeactive(2),
    Hide(3)
}
