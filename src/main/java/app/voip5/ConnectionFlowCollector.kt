/*
 * Feeds every participantUiFlow value to a ParticipantUiStateCollector, suspending until the flow
 * ends or the coroutine is cancelled.
 */
package app.voip5

import kotlinx.coroutines.CoroutineScope

class ConnectionFlowCollector(private val activity: BaseGroupVoIPActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.groupViewModel.participantUiFlow.collect(ParticipantUiStateCollector(activity))
    }
}
