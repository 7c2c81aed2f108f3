package app.contacts.picker

/**
 * Collects the view model's destination alias into the fragment.
 */
class CollectDestinationAliasJob(
    val fragment: ContactPickerFragment,
) {
    suspend fun invokeSuspend() {
        val flow = fragment.viewModel.destinationAlias
        val destinationaliascollector = DestinationAliasCollector(this.fragment)
        // Suspends for as long as the flow emits, and returns only when the flow completes or the
        // coroutine is cancelled.
        flow.collect(destinationaliascollector)
    }
}
