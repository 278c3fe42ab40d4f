/*
 * Categories of push that can be configured separately.
 */
package com.galvano.platform.message.model

enum class PushType{
    AD,
    NIGHT
}
