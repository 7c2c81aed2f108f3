/*
 * Event-type strings for session flag changes (emergency, deny-to-transmit and large group), all
 * under the voip.session prefix; SOURCE retention means only the constants remain after
 * compilation.
 */
package com.dormeren.smartms.lib.core.api_ktx.call.events

@Retention(AnnotationRetention.SOURCE)
annotation class SessionUpdatedEventType {
    companion object{
        const val VOIP_CALL_SESSION_EMERGENCY_CHANGED = "voip.session.emergency_changed"
        const val VOIP_CALL_SESSION_DENY_TO_TRANSMIT_CHANGED = "voip.session.deny_to_transmit_changed"
        const val VOIP_CALL_SESSION_LARGE_GROUP_CHANGED = "voip.session.large_group_changed"
    }
}
