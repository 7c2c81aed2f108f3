package app.voip.onetoone

import Fn.s0_2
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine

suspend fun combineCallFlowsSuspend(repository: GroupCallRepositoryImp) {
    // Collecting drives the listener each time any of the three sources emits, once all have
    // emitted at least once.
    combine(
        repository.inviteAllowedFlow,
        s0_2(repository.sessionUiState),
        repository.allParticipantsInvitedFlow,
        HistoryItemListener(repository, null)
    ).collect()
}
