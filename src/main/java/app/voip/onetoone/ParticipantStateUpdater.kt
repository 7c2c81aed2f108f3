package app.voip.onetoone

import android.content.Context

import com.dormeren.smartms.lib.core.api_ktx.call.events.ParticipantEvents
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import app.callstate.Named
import app.callstate.Unnamed

/**
 * Updates the session state from a participant event of the tracked call.
 *
 * @property event subscribed [ParticipantEvents].
 * @property owner repository holding the session state.
 * @property context context used to resolve the participant's contact name.
 */
internal class ParticipantStateUpdater(
    private val event: STWEvent,
    private val owner: OneToOneCallRepository,
    private val context: Context,
) {
    suspend fun run() {
        // The cast throws unless the event is a ParticipantEvents, which the kind 0 filter
        // guarantees.
        val participant = (event as ParticipantEvents).voipParticipant
        val contactName = owner.resolveDisplayName(context, participant)

        // Only connected and reconnecting change the session state; any other type still reaches
        // onParticipantConnectionState below.
        when (event.type) {
            "voip.voipParticipant.state_connected" -> {
                owner.sessionState.value = Named(contactName)
            }
            "voip.voipParticipant.state_reconnecting" -> {
                owner.sessionState.value = Unnamed(contactName)
            }
        }

        // Runs after the state assignment, so it sees the name just set.
        owner.onParticipantConnectionState(event)
    }
}
