package app.voip5

import Fn.l

class DispatcherFlowCollector(
    private val activity: BaseVoipActivity
) {
    suspend fun collect() {
        // Each emitted dispatcher flag is handled by a new DispatcherStateCollector.
        activity.baseVoipViewModel.isDispatcherAllowed().l { DispatcherStateCollector(activity).collect(it) }
    }
}
