/*
 * Collects the replay view model's query flow into a ResultEmitter bound to the fragment,
 * suspending until collection ends.
 */
package app.settings

class CollectReplayCoroutine(
    private val fragment: InstantReplayDetailFragment
) {
    suspend fun invokeSuspend() {
        fragment.instantReplayViewModel.query.collect(
            ResultEmitter(
                fragment,
                0
            )
        )
    }
}
