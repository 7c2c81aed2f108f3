/*
 * Passes each emitted flag to the transfer view's onTransferAvailable, but only while the pending
 * call state is InCall. Otherwise the flag is dropped.
 */
package app.call.video

import calling.ui.TransferCallView
import app.callstate.InCall
import kotlinx.coroutines.flow.FlowCollector

class VideoModeCollector(private val owner: BaseVideoCallActivity) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        val canSwitchCallMode = value

        if (owner.videoCallViewModel.pendingCallStateFlow.value is InCall) {
            (owner.getBaseVoipView() as TransferCallView).onTransferAvailable(canSwitchCallMode)
        }
    }
}
