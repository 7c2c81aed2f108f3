/*
 * Routes participant call-state events to the activity's call event listener, cast to
 * CallStateListener. Unnamed reports a reconnecting participant with the event's value, Named
 * reports a connection, and every other state is ignored.
 */
package app.livecall

import app.callstate.CallState
import app.callstate.Named
import app.callstate.Unnamed
import calling.ui.CallStateListener

internal class ParticipantEventSuspendLambda(
    private val activity: BaseLiveCallActivity,
) {
    suspend operator fun invoke(event: CallState): Unit =
        when (event) {
            is Unnamed ->
                with(activity) {
                    (callEventListener as CallStateListener).onParticipantReconnecting(event.value)
                }

            is Named ->
                with(activity) {
                    (callEventListener as CallStateListener).onParticipantConnected("")
                }

            else -> Unit
        }
}
