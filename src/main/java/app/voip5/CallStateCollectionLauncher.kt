/*
 * Collects the group view model's attendingFlow into InviteAvailableCollector; collectLatest
 * cancels handling of a value when a newer one arrives.
 */
package app.voip5

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

class CallStateCollectionLauncher(private val activity: BaseGroupVoIPActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.groupViewModel.attendingFlow.collectLatest(
            InviteAvailableCollector(activity, null) as suspend (Any?) -> Unit
        )
    }
}
