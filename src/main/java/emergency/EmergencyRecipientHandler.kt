/*
 * Works out which additional recipients an emergency should reach, based on the call that is
 * currently active. With no active call, the answer is an empty list. In a large group the
 * participant list is not read directly: the code subscribes to the next matching participant-list
 * update, asks the call to send one, and suspends until the subscription's handler completes a
 * deferred. A null result means that request could not be sent. In a smaller call, the attending
 * participants are mapped straight to single and group recipients.
 */
package emergency

import android.util.Pair
import app.download.DownloadTask
import app.dispatch3.SessionEventMatcher
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipient
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle
import com.dormeren.smartms.lib.core.api_ktx.events.Disposable
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred

object EmergencyRecipientHandler {

    suspend fun getAdditionalRecipientFromActiveChannel(): List<STWRecipient>? {
        val activeCall: STWVCall = STWCallApi.activeCall ?: return emptyList()
        STWLoggerHelper.LOGGER.d(
            Pair.create(
                "EmergencyRecipientHandler",
                "getAdditionalRecipientFromActiveChannel"
            ),
            "EMERGENCY",
            "exist active channel"
        )
        if (activeCall.isInLargeGroup) {
            // A reconnecting large-group call yields no extra recipients instead of waiting for an
            // update.
            if (activeCall.isReconnecting) return emptyList()
            STWLoggerHelper.LOGGER.d(
                Pair.create(
                    "EmergencyRecipientHandler",
                    "getAdditionalRecipientFromActiveChannel"
                ),
                "EMERGENCY",
                "active call is in large group"
            )
            // A one-element array is mutable and shared by reference, so DownloadTask works on
            // this same retry count, which starts at 5.
            val maxRetries = intArrayOf(5)
            STWLoggerHelper.LOGGER.d(
                Pair.create(
                    "EmergencyRecipientHandler",
                    "requestParticipantsByStateForLargeCall"
                ),
                "EMERGENCY",
                "init requestParticipantsByStateForLargeCall"
            )
            val resultCallTimer = CompletableDeferred<List<STWRecipient>>()
            // The subscription is registered before the update request is sent, so the handler is
            // already in place when the request goes out.
            val disposable: Disposable = STWCallApi.subscribeForSingle(
                "voip.participantList.updated",
                { event -> SessionEventMatcher(activeCall, 1)(event) == true },
                DownloadTask(
                    true,
                    resultCallTimer,
                    maxRetries,
                    activeCall
                )
            )
            if (activeCall.requestParticipantListUpdate()) {
                STWLoggerHelper.LOGGER.d(
                    Pair.create(
                        "EmergencyRecipientHandler",
                        "requestParticipantsByStateForLargeCall"
                    ),
                    "EMERGENCY",
                    "requestParticipantListUpdate sent"
                )
                // the result is delivered by the participant list update subscription
                try {
                    return resultCallTimer.await()
                } catch (e: CancellationException) {
                    // Disposing on cancellation stops the handler from later completing a deferred
                    // that nobody is awaiting.
                    disposable.dispose()
                    throw e
                }
            }
            disposable.dispose()
            STWLoggerHelper.LOGGER.w(
                Pair.create(
                    "EmergencyRecipientHandler",
                    "requestParticipantsByStateForLargeCall"
                ),
                "EMERGENCY",
                "failed to requestParticipantListUpdate"
            )
            // Unlike the empty lists returned elsewhere, null tells the caller that the update
            // request was not sent.
            return null
        }
        STWLoggerHelper.LOGGER.d(
            Pair.create(
                "EmergencyRecipientHandler",
                "getAdditionalRecipientFromActiveChannel"
            ),
            "EMERGENCY",
            "active call is not in large group"
        )
        // Type 1 participants become single recipients unless isParticipantFromInterAsGroup
        // reports them. Type 2 participants become groups when their identifier parses as a Long,
        // so "42" gives group 42 while "abc" is dropped. Any other type is dropped as well.
        return activeCall.attendingVoipParticipants.map { participant ->
            when {
                participant.type == 1 &&
                        !activeCall.isParticipantFromInterAsGroup(participant.identifier) ->
                    STWRecipientSingle(participant.identifier, participant.fqdn)
                participant.type == 2 ->
                    participant.identifier.toLongOrNull()?.let { confId ->
                        STWRecipientGroup(
                            confId,
                            participant.displayName
                        )
                    }
                else ->
                    null
            }
        }.filterNotNull().takeIf { it.isNotEmpty() }
            ?: emptyList<STWRecipient>()
    }
}
