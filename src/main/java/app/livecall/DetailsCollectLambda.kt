/*
 * Feeds each options value from the view model to DetailsStateLambda; collectLatest cancels
 * unfinished handling when a newer value arrives.
 */
package app.livecall

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

internal class DetailsCollectLambda(
    private val activity: BaseLiveCallActivity,
) {
    suspend operator fun invoke(scope: CoroutineScope) =
        with(activity) {
            viewModel.options.collectLatest(DetailsStateLambda(this)::invoke)
        }
}
