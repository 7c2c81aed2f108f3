/*
 * Handles a participant event for the group call repository. It first refreshes call state, then
 * adjusts the invite flag for prearranged small-group calls. For an invited event, it may
 * re-initialise the session and then updates each listed participant. Any other type becomes a
 * call-state object that is emitted on sharedEvents, and that one participant is updated. When
 * exactly one participant is in session, connected and reconnecting events go to callStatusFlow
 * instead of sharedEvents. refreshCallState runs before currentCall is read anywhere below.
 */
package app.voip.onetoone

import android.content.Context
import android.util.Pair
import app.callstate.ParticipantReached
import app.callstate.Dialed
import app.callstate.Failed
import app.callstate.ParticipantInvited
import app.callstate.Joined
import app.callstate.Left
import app.callstate.ParticipantRefused
import app.callstate.Named
import app.callstate.ParticipantConnected
import app.callstate.Rejected
import app.callstate.Unnamed
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.events.ParticipantEvents
import com.dormeren.smartms.lib.core.api_ktx.call.events.ParticipantInvitedEvents
import com.dormeren.smartms.lib.core.api_ktx.call.events.ParticipantLeftEvent
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent

suspend fun GroupCallRepositoryImp.participantEventCoroutine(
    event: STWEvent,
    context: Context
) {

    refreshCallState()
    // This applies only to calls that are not in a large group and are prearranged group calls. A
    // leave or a refusal clears allParticipantsInvitedFlow, and an invite or a join recomputes it
    // through computeInviteParticipant. Other types change nothing here.
    currentCall?.takeIf { !it.isInLargeGroup && it.isPrearrangedGroupCall }?.let {
        when (event.type) {
            "voip.voipParticipant.state_left", "voip.voipParticipant.state_refused" -> {
                allParticipantsInvitedFlow.value = false
            }
            "voip.voipParticipant.state_invited", "voip.voipParticipant.state_joined" -> {
                computeInviteParticipant()
            }
        }
    }

    when (event.type) {
        "voip.voipParticipant.state_invited" -> {
            // A null session identifier on the current call skips both the log and the
            // re-initialisation.
            currentCall?.sessionIdentifier?.let {
                STWLoggerHelper.LOGGER.d(
                    Pair.create(
                        "GroupCallRepositoryImp",
                        "updateParticipantsWithParticipantEvent"
                    ),
                    "VOIP",
                    "invited participant event received , old sessionId = $sessionId - new call.sessionIdentifier = ${currentCall?.sessionIdentifier}"
                )

                // The session is re-initialised only when the call's identifier differs from the
                // stored sessionId.
                if (sessionId != it) {
                    initSession(context, sessionId = it)
                }
            }

            (event as ParticipantInvitedEvents).voipParticipants.forEach {
                // One invited event can list several participants, and each is updated by
                // identifier with the same event type.
                GroupCallRepositoryImp.updateParticipantsWithParticipantEvent(this, event.type, it.identifier)
            }
        }
        else -> {

            // Every type other than invited is cast to ParticipantEvents, so an event of a
            // different class throws ClassCastException here.
            val participant = (event as ParticipantEvents).voipParticipant

            // This display name is passed into every call-state object built below.
            val number = GroupCallRepositoryImp.resolveDisplayName(this, participant)

            val key = participant.identifier

            // With exactly one participant in session, connected and reconnecting update
            // callStatusFlow and yield null, so nothing reaches sharedEvents. With any other
            // count, or a null currentCall, the event passes through unchanged.
            if (currentCall?.countParticipantInSession == 1) {

                when (event.type) {
                    "voip.voipParticipant.state_connected" -> {
                        callStatusFlow.value = Named(number)
                    }
                    "voip.voipParticipant.state_reconnecting" -> {
                        callStatusFlow.value = Unnamed(number)
                    }
                }

                when (event.type) {
                    "voip.voipParticipant.state_connected", "voip.voipParticipant.state_reconnecting" -> {
                        // these states are published through callStatusFlow only
                        null
                    }
                    else -> {
                        event
                    }
                }
            } else {
                event
            }?.let { newEvent ->

                when (newEvent.type) {
                    "voip.voipParticipant.state_left" -> {
                        // Dialed captures the value of inviteAllowedFlow at the moment the event
                        // is handled.
                        Dialed(number).apply {
                            enabled = inviteAllowedFlow.value
                        }
                    }
                    "voip.voipParticipant.state_invited" -> {
                        ParticipantInvited()
                    }
                    "voip.voipParticipant.state_reconnecting" -> {
                        Rejected(number)
                    }
                    "voip.voipParticipant.state_connected" -> {
                        ParticipantConnected(number)
                    }
                    "voip.voipParticipant.state_joined" -> {
                        Failed(number)
                    }
                    "voip.voipParticipant.state_onhold" -> {
                        Joined(number)
                    }
                    "voip.voipParticipant.state_reached" -> {
                        ParticipantReached()
                    }
                    "voip.voipParticipant.state_refused" -> {
                        // Only refused events are cast to ParticipantLeftEvent to read the
                        // participant state, so a refused event of another class would throw.
                        ParticipantRefused(number, (newEvent as ParticipantLeftEvent).participantState)
                    }
                    "voip.voipParticipant.state_resumed" -> {
                        Left(number)
                    }
                    else -> null
                }?.let {
                    // Types not listed above map to null and emit nothing. emit is a suspending
                    // call, so this function can wait here.
                    sharedEvents.emit(it)
                }

            }

            // This runs for every non-invited event, including those routed to callStatusFlow or
            // not emitted.
            GroupCallRepositoryImp.updateParticipantsWithParticipantEvent(this, event.type, key)
        }
    }
}
