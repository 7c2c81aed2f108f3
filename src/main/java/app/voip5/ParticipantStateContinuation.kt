/*
 * Logs each CallState, then routes Named values to onParticipantConnected and Unnamed values to
 * onParticipantReconnecting. This happens only when the activity's callEventListener is a
 * CallStateListener; any other state or listener is only logged.
 */
package app.voip5

import android.util.Pair
import app.callstate.CallState
import app.callstate.Named
import app.callstate.Unnamed
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import calling.ui.CallStateListener

class ParticipantStateContinuation(private val activity: BaseGroupVoIPActivity) : suspend (CallState) -> Unit {
    override suspend fun invoke(value: CallState) {
        STWLoggerHelper.LOGGER.w(Pair.create("BaseGroupVoIPActivity", "initView"), "VOIP", "singleParticipantState: $value")
        when (value) {
            is Named -> (activity.callEventListener as? CallStateListener)?.onParticipantConnected(value.value)
            is Unnamed -> (activity.callEventListener as? CallStateListener)?.onParticipantReconnecting(value.value)
        }
    }
}
