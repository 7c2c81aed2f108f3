package app.voip5

import Fn.l
import Fn.s0_2
import viewholders.ParticipantListAdapter

class TransferStateCollector(
    private val host: BaseGroupVoIPActivity,
    private val target: ParticipantListAdapter
) {
    suspend fun collect() {
        with(host.viewModel) {
            // Each value produced from the call state is sent to a new ParticipantListCollector
            // bound to the same adapter.
            s0_2(state.callState).l { ParticipantListCollector(target).collect(it) }
        }
    }
}
