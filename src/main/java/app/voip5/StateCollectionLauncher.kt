/*
 * Collects the group view model's contactsFlow into ParticipantStateContinuation; collectLatest
 * cancels handling of a state when a newer one arrives.
 */
package app.voip5

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

class StateCollectionLauncher(private val activity: BaseGroupVoIPActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.groupViewModel.contactsFlow.collectLatest(
            ParticipantStateContinuation(activity )
        )
    }
}
