/*
 * Collects the group view model's call state and invokes a new ParticipantListCollector, bound to
 * the adapter with a null second argument, for each value.
 */
package app.voip5

import kotlinx.coroutines.flow.asStateFlow
import viewholders.ParticipantListAdapter
import kotlinx.coroutines.flow.StateFlow

class TransferStateCollector(
    private val host: BaseGroupVoIPActivity,
    private val target: ParticipantListAdapter
) {
    /**
     * The collection suspends for as long as the callState flow keeps emitting.
     */
    suspend fun collect() {
        with(host.groupViewModel) {
            callState.collect { (ParticipantListCollector(target, null) as suspend (Any?) -> Unit)(it) }
        }
    }
}
