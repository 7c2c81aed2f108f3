package com.dormeren.smartms.lib.core.api_ktx.emergency.events

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Retention(
    AnnotationRetention.RUNTIME
)
/**
 * Values here use the plural "states" segment, which keeps them distinct from
 * EmergencyStateChangedEvent even where constant names coincide.
 */
annotation class EmergencyStatesChangedEvent {
    companion object {
        /**
         * Sent when the call state changed
         * */
        const val EMERGENCY_CALL_STATE_CHANGED = "emergency.call.states.changed"

        /**
         * Sent when the alert state changed
         * */
        const val EMERGENCY_ALERT_STATE_CHANGED = "emergency.alert.states.changed"

        /**
         * Sent when the ambient state changed
         * */
        const val EMERGENCY_AMBIENT_STATE_CHANGED = "emergency.ambient.states.changed"
    }
}
