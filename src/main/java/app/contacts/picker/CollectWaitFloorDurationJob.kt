package app.contacts.picker

/**
 * Collects the view model's wait-floor duration into the fragment.
 */
class CollectWaitFloorDurationJob(
    val fragment: ContactPickerFragment,
) {
    suspend fun invokeSuspend() {
        val flow = fragment.viewModel.waitFloorDuration
        val waitfloordurationcollector = WaitFloorDurationCollector(this.fragment)
        // Suspends until the flow completes or the calling coroutine is cancelled.
        flow.collect(waitfloordurationcollector)
    }
}
