/*
 * Maps each call state from the activity's view model onto the main screen: ringing and dialing
 * hide the group-call button, an active call shows it, a terminated call asks the view model for
 * group-call mode, and a conference confirmation opens a dialog.
 */
package app.callbacks

import com.dormeren.smartms.ui.activity.MainActivity

class MainStateCollector(private val activity: MainActivity) {
    // Collects for as long as the calling coroutine lives; the state flow never completes.
    suspend fun collectState() {
        with(activity) {
            viewModel.callStateFlow.collect { state ->
                when (state) {
                    is STWCallState.CallRingingState -> hideGroupCallButton()
                    is STWCallState.CallDialingState -> hideGroupCallButton()
                    is STWCallState.CallInProgressState -> showGroupCallButton()
                    is STWCallState.CallTerminatedState -> viewModel.acquireGroupCallMode()
                    is STWCallState.ConfirmationToConference -> {
                        // Group and VNR destinations get their own confirmation dialogs; any other
                        // destination type falls through to the multi-call confirmation with the
                        // call info list.
                        when (state.destinationType) {
                            STWInternalPhonebook.DESTINATION_GROUP -> confirmGroupCall(state.groupName, state.groupId,
                                state.isCreatable)
                            STWInternalPhonebook.DESTINATION_VNR_NUMBER -> confirmVnrCall(state.vnrNumber,state.type)
                            else -> confirmMultiCall(state.callInfoList)
                        }
                    }
                    is STWCallState.NoState -> {}
                }
            }
        }
    }
}
