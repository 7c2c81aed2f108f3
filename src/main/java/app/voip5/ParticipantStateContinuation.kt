package app.voip5

import android.util.Pair
import app.callstate.CallSessionState
import app.callstate.Named
import app.callstate.Unnamed
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import ob.CallStateListener

/**
 * Forwards each participant state to the listener only when callEventListener implements
 * CallStateListener; other states and other listeners are ignored.
 */
class ParticipantStateContinuation(private val activity: BaseGroupVoIPActivity) : suspend (CallSessionState) -> Unit {
    override suspend fun invoke(value: CallSessionState) {
        STWLoggerHelper.LOGGER.w(Pair.create("BaseGroupVoIPActivity", "initView"), "VOIP", "singleParticipantState: $value")
        when (value) {
            is Named -> (activity.callEventListener as? CallStateListener)?.onNamedState(value.value)
            is Unnamed -> (activity.callEventListener as? CallStateListener)?.onUnnamedState(value.value)
        }
    }
}
