/*
 * Suspends while collecting the dispatcher-allowed flow, handing each value to a new
 * DispatcherStateCollector.
 */
package app.voip5

class DispatcherFlowCollector(
    private val activity: BaseVoipActivity
) {
    suspend fun collect() {
        activity.baseVoipViewModel.isDispatcherAllowed().collect { DispatcherStateCollector(activity).collect(it) }
    }
}
