/*
 * Suspends while collecting; InviteAllowedCombineLambda runs again whenever the invite-allowed
 * flag, the session UI state or the all-invited flag changes.
 */
package app.voip.onetoone

import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.StateFlow

suspend fun combineCallFlowsSuspend(repository: GroupCallRepositoryImp) {
    // The transform returns Unit, so the bare collect() only drives the flow; all effects happen
    // inside the lambda.
    combine(
        repository.inviteAllowedFlow,
        repository.sessionUiState.asStateFlow(),
        repository.allParticipantsInvitedFlow,
        InviteAllowedCombineLambda(repository, null) as suspend (Boolean, app.callstate.CallState?, Boolean) -> Unit
    ).collect()
}
