package com.dormeren.smartms.lib.core.api_ktx.messages.model

import app.data.entity.LiteMessageApiHolder

/**
 * The message model of a light message row, chosen by its message type the same way as
 * app.util6's MessageApiHolder.toModel: type 2 is an MGM message for subtype 0 and an emergency
 * one otherwise, 20 and 21 emergency on/off, 15 VoIP, the service types a service message.
 */
fun LiteMessageApiHolder.toMessage(): STWBaseMessage {
    return when (liteMessage.messageType) {
        2L -> {
            val subtype = liteMessage.messageSubtype
            if (subtype == null || subtype != 0L) {
                STWEmergencyMgmMessage(this)
            } else {
                STWMGMMessage(this)
            }
        }
        20L, 21L ->
            STWEmergencyOnOffMessage(this)
        15L ->
            STWVoIPMessage(this)
        3L, 4L, 16L, 17L, 22L, 23L, 24L, 25L, 26L, 27L, 28L, 29L, 30L, 31L, 32L ->
            STWServiceMessage(this)
        else -> UnsupportedMessage(this)
    }
}
