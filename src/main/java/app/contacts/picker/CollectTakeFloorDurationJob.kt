package app.contacts.picker

/**
 * Collects the view model's take-floor duration into the fragment.
 */
class CollectTakeFloorDurationJob(
    val fragment: ContactPickerFragment,
) {
    suspend fun invokeSuspend() {
        val flow = fragment.viewModel.takeFloorDuration
        val takefloordurationcollector = TakeFloorDurationCollector(this.fragment)
        // Suspends until the flow completes or the calling coroutine is cancelled.
        flow.collect(takefloordurationcollector)
    }
}
