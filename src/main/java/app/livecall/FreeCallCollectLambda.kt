/*
 * Feeds each secondaryStore value to FreeCallStateLambda, with collectLatest cancelling unfinished
 * handling once a newer value is emitted.
 */
package app.livecall

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

internal class FreeCallCollectLambda(
    private val activity: BaseLiveCallActivity,
) {
    suspend operator fun invoke(scope: CoroutineScope) =
        with(activity) {
            viewModel.secondaryStore.collectLatest(FreeCallStateLambda(this)::invoke)
        }
}
