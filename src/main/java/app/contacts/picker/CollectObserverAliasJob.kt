package app.contacts.picker

/**
 * Collects the view model's observer alias into the fragment.
 */
class CollectObserverAliasJob(
    val fragment: ContactPickerFragment,
) {
    suspend fun invokeSuspend() {
        val flow = fragment.viewModel.observerAlias
        val observeraliascollector = ObserverAliasCollector(this.fragment)
        // Suspends until the flow completes or the calling coroutine is cancelled.
        flow.collect(observeraliascollector)
    }
}
