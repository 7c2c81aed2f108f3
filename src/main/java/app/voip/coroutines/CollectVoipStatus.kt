package app.voip.coroutines

import kotlinx.coroutines.flow.flow
import voip.tasks.RecordingStatusCollector

/**
 * Like [collectVoipState], but for the status flow of the callback holder.
 */
suspend fun collectVoipStatus(viewModel: WaitingVoipSessionViewModel) {
    // Same as the state flow, but values are forwarded with index 1.
    flow(RecordingStatusCollector(viewModel.callbackHolder))
        .collect(FlowForwarder(viewModel, 1))
}
