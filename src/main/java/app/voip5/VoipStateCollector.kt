package app.voip5

class VoipStateCollector(
        private val activity: BaseVoipActivity
) {
    suspend fun collect() {
        // Every emitted call state gets a new VoipEventCollector.
        activity.baseVoipViewModel.pendingCallStateFlow.collect { VoipEventCollector(activity).collect(it) }
    }
}
