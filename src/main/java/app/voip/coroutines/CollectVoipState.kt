package app.voip.coroutines

import kotlinx.coroutines.flow.callbackFlow
import voip.tasks.AudioRecordingConfigCollector

/**
 * Collects the flow built from the callback holder and forwards each value to the view model.
 */
suspend fun collectVoipState(viewModel: WaitingVoipSessionViewModel) {
    // The collector is built around the callback holder; each value is forwarded to the view model
    // with index 0.
    callbackFlow<Boolean?> { with(AudioRecordingConfigCollector(viewModel.callbackHolder)) { collect() } }
        .collect(FlowForwarder(viewModel, 0))
}
