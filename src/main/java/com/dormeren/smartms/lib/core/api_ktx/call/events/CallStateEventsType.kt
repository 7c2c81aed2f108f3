/*
 * Lists the string tags for the states a VoIP session reports. Every tag starts with
 * voip.session.state_, followed by the state's name.
 */
package com.dormeren.smartms.lib.core.api_ktx.call.events

@Retention(AnnotationRetention.SOURCE)
annotation class CallStateEventsType {
    /**
     * The order of these constants has no meaning because they are plain strings. Any code that
     * needs a sequence of states must define that sequence itself.
     */
    companion object {
        const val SESSION_STARTED = "voip.session.state_started"
        const val SESSION_ON_HOLD = "voip.session.state_onhold"
        const val SESSION_CALLING = "voip.session.state_calling"
        const val SESSION_CLOSED = "voip.session.state_closed"
        const val SESSION_RINGING = "voip.session.state_ringing"
        const val SESSION_RECONNECTING = "voip.session.state_reconnecting"
        const val SESSION_IN_CALL = "voip.session.state_incall"
        const val SESSION_STOPPED = "voip.session.state_stopped"
        const val SESSION_CONNECTED = "voip.session.state_connected"
        const val SESSION_RESUMED = "voip.session.state_resumed"
        const val SESSION_ANSWERED_FROM_OTHER_DEVICE = "voip.session.state_answered_from_other_device"
    }
}
