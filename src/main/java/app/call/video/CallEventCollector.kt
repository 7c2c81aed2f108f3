/*
 * Forwards each call state from the flow to the activity's call event listener. An Unnamed state
 * reports its value as a reconnecting participant, and a Named state reports a connected
 * participant.
 */
package app.call.video

import app.callstate.CallState
import app.callstate.Named
import app.callstate.Unnamed
import calling.ui.CallStateListener
import kotlinx.coroutines.flow.FlowCollector

/**
 * Passes participant changes to the activity's call event listener, which must implement
 * CallStateListener.
 */
class CallEventCollector(private val activity: BaseVideoCallActivity) : FlowCollector<CallState> {
    /**
     * Every case sits under else, so the nested if checks do the dispatch. A state that is neither
     * Unnamed nor Named does nothing.
     */
    override suspend fun emit(value: CallState) { when (value) {
        else -> if ((value is Unnamed)) (activity.callEventListener as CallStateListener).onParticipantReconnecting((value.value)) else if ((value is Named)) {
            (activity.callEventListener as CallStateListener).onParticipantConnected("")
        }
    } }
}
