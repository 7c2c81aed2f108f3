package app.contacts.picker

/**
 * Collects the view model's wait-call duration into the fragment.
 */
class CollectWaitCallDurationJob(
    val fragment: ContactPickerFragment,
) {
    suspend fun invokeSuspend() {
        val flow = fragment.viewModel.waitCallDuration
        val waitcalldurationcollector = WaitCallDurationCollector(this.fragment)
        // Suspends until the flow completes or the calling coroutine is cancelled.
        flow.collect(waitcalldurationcollector)
    }
}
