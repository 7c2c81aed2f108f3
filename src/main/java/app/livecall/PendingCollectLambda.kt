/*
 * Feeds each value of the view model's store, reached through a ComponentHolder cast, to
 * PendingStateLambda; collectLatest cancels unfinished handling when newer values arrive.
 */
package app.livecall

import app.call.freecall.ComponentHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

internal class PendingCollectLambda(
    private val activity: BaseLiveCallActivity,
) {
    suspend operator fun invoke(scope: CoroutineScope) =
        with(activity) {
            (viewModel as ComponentHolder).store.collectLatest(PendingStateLambda(this)::invoke)
        }
}
