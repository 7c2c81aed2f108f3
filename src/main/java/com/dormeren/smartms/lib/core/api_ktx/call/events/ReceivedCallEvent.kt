/*
 * Groups the three received-call notifications under one sealed type, so a when over it can be
 * exhaustive; each subclass passes its fixed ReceivedCallEventType string up to VoipEvents as the
 * event type.
 */
package com.dormeren.smartms.lib.core.api_ktx.call.events

import com.dormeren.smartms.lib.core.network.voip.STWVCall

sealed class ReceivedCallEvent(eventType: String) : VoipEvents(eventType) {

    data class IncomingCallReceived(val vCall: STWVCall) : ReceivedCallEvent(ReceivedCallEventType.INCOMING_CALL)
    data class IncomingMergedCallReceived(val vCall: STWVCall) : ReceivedCallEvent(ReceivedCallEventType.INCOMING_MERGED_CALL)
    /**
     * Carries only the numeric session id, unlike the two call-bearing cases.
     */
    data class MissedCallReceived(val voipSessionId: Int) : ReceivedCallEvent(ReceivedCallEventType.MISSED_CALL)

    @Retention(AnnotationRetention.RUNTIME)
    annotation class ReceivedCallEventType {
        companion object {
            const val INCOMING_CALL = "incoming.call.received"
            const val INCOMING_MERGED_CALL = "incoming_merged.call.received"
            const val MISSED_CALL = "missed.call.received"

        }
    }
}
