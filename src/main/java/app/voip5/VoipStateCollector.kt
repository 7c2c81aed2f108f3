package app.voip5

import Fn.l

class VoipStateCollector(
        private val activity: BaseVoipActivity
) {
    suspend fun collect() {
        // Every emitted call state gets a new VoipEventCollector.
        activity.baseVoipViewModel.pendingCallStateFlow.l { VoipEventCollector(activity).collect(it) }
    }
}
