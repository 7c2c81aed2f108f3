/*
 * Feeds every value of the view model's visible flow to ResultEmitter.
 */
package app.settings

class ReplayStateCollector(private val fragment: InstantReplayDetailFragment) {
    suspend fun collect() {
        fragment.instantReplayViewModel.visible.collect(ResultEmitter(fragment, 2))
    }
}
