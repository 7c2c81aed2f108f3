/*
 * Watches the cellular call status, the ongoing conference flag and other apps' recording state,
 * and turns each combination into an action on the view model. The inner combine reduces the first
 * two flows to a nullable CallAction. The outer combine does nothing when that action is null or
 * recording is Idle, and otherwise dispatches on it. Collection suspends until the flows complete
 * or the coroutine is cancelled.
 */
package voip.viewmodel

import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine

internal object CallStateCollector {
    suspend operator fun invoke(viewModel: BaseVoIPViewModel) {
        combine(
            combine(
                viewModel.cellCallStatusFlow,
                viewModel.getOngoingConferenceCallFlow(),
            ) { cellCallStatus: CallStatus, isGroupCall ->
                if (cellCallStatus !is CallStatus.Ongoing && !isGroupCall)
                    // Null means no Ongoing cellular status and no group call. Otherwise NotInCall
                    // yields NoVoIPCall even during a group call, and a group call outranks every
                    // other cellular status.
                    null
                else CallAction.NoVoIPCall.takeIf {
                    cellCallStatus == CallStatus.NotInCall }
                    ?: if (isGroupCall) CallAction.InGroupCall
                    else if (cellCallStatus is CallStatus.OutgoingCall) CallAction.OutgoingCellularCall
                    else if (cellCallStatus == CallStatus.Held) CallAction.CellularCallHeld
                    else CallAction.IncomingCellularCall
            },
            viewModel.otherAppsRecordingConfigFlow,
        ) { callAction, recordingConfig ->
            if (callAction == null || recordingConfig == RecordingState.Idle)
                // Skips only the current emission. A later change in any flow re-runs the block.
                return@combine

            when (callAction) {
                CallAction.NoVoIPCall -> viewModel.checkCallState(true)
                CallAction.InGroupCall -> {
                    viewModel.checkCallState(true)
                    viewModel.rejectConferenceInvitations()
                }
                CallAction.IncomingCellularCall -> viewModel.showToast()
                CallAction.CellularCallHeld -> {
                    viewModel.checkCallState(true)
                    viewModel.autoFinishCall()
                }
                CallAction.OutgoingCellularCall -> viewModel.autoFinishCall()
                else -> Unit
            }
        }.collect()
    }
}
