/*
 * Sends every value of the view model's busy flow to StoppedStateHandler.
 */
package app.settings

class StoppedStateCollector(private val fragment: InstantReplayDetailFragment) {
    suspend fun collect() {
        fragment.instantReplayViewModel.busy.collect(StoppedStateHandler(fragment))
    }
}
