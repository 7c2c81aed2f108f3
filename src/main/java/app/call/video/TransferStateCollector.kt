package app.call.video

import app.callstate.InCall
import calling.ui.TransferCallView

/**
 * Collects the view model's callStateFlow for a video call screen whose view is a
 * TransferCallView (BaseVideoCallActivity.onCreate): while the call is connected (pending state
 * InCall) each value tells the view whether a transfer is available; in any other state the
 * value is dropped. The same step as BaseLiveCallActivity's audio-call AudioStateSuspendLambda.
 */
class TransferStateCollector(private val activity: BaseVideoCallActivity) : suspend (Boolean) -> Unit {
    override suspend fun invoke(enabled: Boolean) {
        if (activity.videoCallViewModel.pendingCallStateFlow.value is InCall) {
            (activity.getBaseVoipView() as TransferCallView).onTransferAvailable(enabled)
        }
    }
}
