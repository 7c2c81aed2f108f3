/*
 * Passes a transfer-availability flag to the call view, but only while the pending call state
 * currently holds InCall.
 */
package app.livecall

import app.callstate.InCall
import calling.ui.TransferCallView

internal class AudioStateSuspendLambda(
    private val activity: BaseLiveCallActivity,
) {
    suspend operator fun invoke(enabled: Boolean): Unit =
        with(activity) {
            if (viewModel.pendingCallStateFlow.state.value is InCall) {
                (callView() as TransferCallView).onTransferAvailable(enabled)
            } else Unit
        }
}
