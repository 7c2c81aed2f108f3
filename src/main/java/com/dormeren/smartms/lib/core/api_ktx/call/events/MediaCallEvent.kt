/*
 * Groups burst recording events with their type strings; MediaCallEventType keeps RUNTIME
 * retention, and BurstRecordedChanged takes the sent or received constant.
 */
package com.dormeren.smartms.lib.core.api_ktx.call.events

object MediaCallEvent {

    class BurstRecordedChanged(eventType: String, sessionId: String) :
        VoipSessionEvents(eventType, sessionId)

    @Retention(AnnotationRetention.RUNTIME)
    annotation class MediaCallEventType {
        companion object {
            const val BURST_RECORDED_SENT = "voip.session.burst.recorded.sent"
            const val BURST_RECORDED_RECEIVED = "voip.session.burst.recorded.recieved"
        }
    }
}
