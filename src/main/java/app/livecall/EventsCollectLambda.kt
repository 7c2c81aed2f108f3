/*
 * Feeds each attendingFlow event to ParticipantEventSuspendLambda; a newer event cancels any
 * handling of the previous one still running.
 */
package app.livecall

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

internal class EventsCollectLambda(
    private val activity: BaseLiveCallActivity,
) {
    suspend operator fun invoke(scope: CoroutineScope) =
        with(activity) {
            viewModel.attendingFlow.collectLatest(ParticipantEventSuspendLambda(this)::invoke)
        }
}
