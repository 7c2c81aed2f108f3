package app.voip.coroutines

import kotlinx.coroutines.flow.callbackFlow
import voip.tasks.RecordingStatusCollector

/**
 * Like [collectVoipState], but for the status flow of the callback holder.
 */
suspend fun collectVoipStatus(viewModel: WaitingVoipSessionViewModel) {
    // Same as the state flow, but values are forwarded with index 1.
    callbackFlow<Boolean?> { with(RecordingStatusCollector(viewModel.callbackHolder)) { collect() } }
        .collect(FlowForwarder(viewModel, 1))
}
