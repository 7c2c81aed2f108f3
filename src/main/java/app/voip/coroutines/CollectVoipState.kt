package app.voip.coroutines

import kotlinx.coroutines.flow.flow
import voip.tasks.AudioRecordingConfigCollector

/**
 * Collects the flow built from the callback holder and forwards each value to the view model.
 */
suspend fun collectVoipState(viewModel: WaitingVoipSessionViewModel) {
    // The collector is built around the callback holder; each value is forwarded to the view model
    // with index 0.
    flow(AudioRecordingConfigCollector(viewModel.callbackHolder))
        .collect(FlowForwarder(viewModel, 0))
}
