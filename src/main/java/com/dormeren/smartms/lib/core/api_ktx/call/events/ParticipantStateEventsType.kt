/*
 * Type strings for participant state changes, one const per state, from connected and invited
 * through left, refused, on hold, resumed and reconnecting. With SOURCE retention, only the
 * inlined strings survive compilation.
 */
package com.dormeren.smartms.lib.core.api_ktx.call.events

@Retention(AnnotationRetention.SOURCE)
annotation class ParticipantStateEventsType {
    companion object {
        /**
         * Each value shares the voip.voipParticipant.state_ prefix followed by the state name.
         */
        const val VOIP_CALL_PARTICIPANT_CONNECTED = "voip.voipParticipant.state_connected"
        const val VOIP_CALL_PARTICIPANT_INVITED = "voip.voipParticipant.state_invited"
        const val VOIP_CALL_PARTICIPANT_JOINED = "voip.voipParticipant.state_joined"
        const val VOIP_CALL_PARTICIPANT_LEFT = "voip.voipParticipant.state_left"
        const val VOIP_CALL_PARTICIPANT_REFUSED = "voip.voipParticipant.state_refused"
        const val VOIP_CALL_PARTICIPANT_ON_HOLD = "voip.voipParticipant.state_onhold"
        const val VOIP_CALL_PARTICIPANT_REACHED = "voip.voipParticipant.state_reached"
        const val VOIP_CALL_PARTICIPANT_RESUMED = "voip.voipParticipant.state_resumed"
        const val VOIP_CALL_PARTICIPANT_RECONNECTING = "voip.voipParticipant.state_reconnecting"
    }
}
