/*
 * Holds the type string that EmergencyMessageReceived assigns; RUNTIME retention keeps this
 * annotation visible to reflection.
 */
package com.dormeren.smartms.lib.core.api_ktx.emergency.events

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Retention(AnnotationRetention.RUNTIME)
annotation class EmergencyMessageReceivedEvent {
    companion object {
        const val EMERGENCY_MESSAGE_RECEIVED = "emergency.message.received"
    }
}
