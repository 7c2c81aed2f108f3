package com.dormeren.smartms.lib.core.api_ktx.emergency.events

/**
 * Event sent to other responder when another one has update the emergency channel
 * Columns : to userId, session id, channel id, emergencyid
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class EmergencyChannelUpdateEvent {

    companion object {
        /**
         * Only the session and channel ids change; the emergency id stays the same.
         */
        const val EMERGENCY_CHANNEL_SESSION_UPDATED = "emergency.channel.session.updated"
    }
}
