package com.dormeren.smartms.lib.core.api_ktx.emergency.events

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Retention(
    AnnotationRetention.RUNTIME
)
/**
 * This EMERGENCY_AMBIENT_STATE_CHANGED ("state") has the same constant name as the one in
 * EmergencyStatesChangedEvent ("states"), but the two strings differ, so the enclosing class
 * matters.
 */
annotation class EmergencyStateChangedEvent {
    companion object {
        /**
         * Sent when the emergency ambient listening state changed
         * */
        const val EMERGENCY_AMBIENT_STATE_CHANGED = "emergency.ambient.state.changed"

        /**
         * Sent when the emergency msg state changed
         * */
        const val EMERGENCY_MESSAGE_STATE_CHANGED = "emergency.message.state.changed"
    }
}
