/*
 * Suspends while collecting the view model's items flow into ResultEmitter variant 1.
 */
package app.settings

class InstantReplayFlowCollector(val fragment: InstantReplayDetailFragment) {

    suspend fun collect() {
        fragment.instantReplayViewModel.items.collect(ResultEmitter(fragment, 1))
    }
}
