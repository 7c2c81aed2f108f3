/*
 * Holds the type string that EmergencyLocationReceived assigns; RUNTIME retention keeps this
 * annotation visible to reflection.
 */
package com.dormeren.smartms.lib.core.api_ktx.emergency.events

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Retention(AnnotationRetention.RUNTIME)
annotation class EmergencyLocationReceiveEvent {
    companion object {
        const val EMERGENCY_LOCATION_RECEIVED = "emergency_location_received"
    }
}
