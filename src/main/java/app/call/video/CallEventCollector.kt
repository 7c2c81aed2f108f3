package app.call.video

import app.callstate.CallState
import app.callstate.Named
import app.callstate.Unnamed
import com.dormeren.smartms.call.common.events.ICallParticipantConnectionChanges
import kotlinx.coroutines.flow.FlowCollector

/**
 * Passes participant changes to the activity's call event listener, which must implement
 * ICallParticipantConnectionChanges.
 */
class CallEventCollector(private val activity: BaseVideoCallActivity) : FlowCollector<CallState> {
    /**
     * Unnamed states forward their value; Named states report an empty name; other states are
     * ignored.
     */
    override suspend fun emit(value: CallState) { when (value) {
        else -> if ((value is Unnamed)) (activity.callEventListener as ICallParticipantConnectionChanges).onUnnamedParticipantChanged((value.value)) else if ((value is Named)) {
            (activity.callEventListener as ICallParticipantConnectionChanges).onNamedParticipantChanged("")
        }
    } }
}
