package com.dormeren.smartms.lib.core.api_ktx.emergency.events

/**
 * Event type send to the server, he will redirect it to each member of the talkgroup
 * Columns : to userid, fromuserid, emergencyid, talkgroup name, talkgroupid
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class EmergencyAlertOnEvent {

    companion object {
        /**
         * The server fans this one event out to every talkgroup member.
         */
        const val EMERGENCY_ALERT_ON_EVENT = "emergency.alert.on.event"
    }
}
