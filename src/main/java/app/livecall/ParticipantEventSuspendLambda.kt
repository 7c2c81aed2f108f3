package app.livecall

import app.callstate.CallSessionState
import app.callstate.Named
import app.callstate.Unnamed
import com.dormeren.smartms.call.common.events.ICallParticipantConnectionChanges

internal class ParticipantEventSuspendLambda(
    private val activity: BaseLiveCallActivity,
) {
    /**
     * Unnamed passes its value to the listener; Named clears the connection with an empty string;
     * other states are ignored.
     */
    suspend operator fun invoke(event: CallSessionState): Unit =
        when (event) {
            is Unnamed ->
                with(activity) {
                    (callEventListener as ICallParticipantConnectionChanges).onConnectionChanged(event.value)
                }

            is Named ->
                with(activity) {
                    (callEventListener as ICallParticipantConnectionChanges).onConnectionCleared("")
                }

            else -> Unit
        }
}
