/*
 * Names the type strings for MBMS state events. With SOURCE retention the annotation is dropped at
 * compile time, so only the companion's const strings matter, and they are inlined where used.
 */
package com.dormeren.smartms.lib.core.api_ktx.call.events

@Retention(AnnotationRetention.SOURCE)
annotation class MbmsStateEventsType {
    companion object {
        const val MAP_GROUP_TO_BEARER = "voip.mbms.map_group_to_bearer"

        const val UNMAP_GROUP_TO_BEARER = "voip.mbms.unmap_group_to_bearer"

        const val SHUTDOWN = "voip.mbms.shutdown"

        const val USAGE_INFO_ANNOUNCEMENT = "voip.mbms.usage_info_announcement"

        /**
         * Listening status comes in two pairs, per session id and general purpose, each with a
         * listening and a not-listening value.
         */
        const val LISTENING_STATUS_SESSION_ID_LISTENING = "voip.mbms.listening_status_session_id_listening"

        const val LISTENING_STATUS_SESSION_ID_NOT_LISTENING =
            "voip.mbms.listening_status_session_id_not_listening"

        const val LISTENING_STATUS_GENERAL_PURPOSE_NOT_LISTENING =
            "voip.mbms.listening_status_general_purpose_not_listening"

        const val LISTENING_STATUS_GENERAL_PURPOSE_LISTENING =
            "voip.mbms.listening_status_general_purpose_listening"
    }
}
