/*
 * Filters events as a predicate: an event passes only if it is the kind picked by type and its
 * sessionId equals the current call's sessionIdentifier. Type is fixed per instance.
 */
package app.voip.onetoone

import com.dormeren.smartms.lib.core.api_ktx.call.events.ParticipantListUpdated
import com.dormeren.smartms.lib.core.api_ktx.call.events.ParticipantStateEvents
import com.dormeren.smartms.lib.core.api_ktx.call.events.SessionUpdatedEvent
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent

// Matches events of the current call's session: type 0 participant state, 1 session update, else participant list
class SessionEventMatcher(
    val repository: GroupCallRepositoryImp,
    val type: Int
) : Function1<STWEvent, Boolean> {

    override operator fun invoke(stwEvent: STWEvent): Boolean {
        return when (type) {
            0 -> {
                when {
                    stwEvent !is ParticipantStateEvents -> return false
                    else -> stwEvent.sessionId == repository.currentCall?.sessionIdentifier
                }
            }
            1 -> {
                if (stwEvent !is SessionUpdatedEvent) return false
                // With no current call the right side is null, so only an event whose sessionId is
                // also null matches.
                stwEvent.sessionId == repository.currentCall?.sessionIdentifier
            }
            else -> {
                when {
                    stwEvent !is ParticipantListUpdated -> false
                    else -> {
                        stwEvent.sessionId == repository.currentCall?.sessionIdentifier
                    }
                }
            }
        }
    }
}
