/*
 * Holds the single type string that ParticipantListUpdated always uses as its tag.
 */
package com.dormeren.smartms.lib.core.api_ktx.call.events

@Retention(AnnotationRetention.SOURCE)
annotation class ParticipantUpdateEventType {
    companion object {
        const val VOIP_CALL_PARTICIPANTS_UPDATED = "voip.participantList.updated"
    }
}
