/*
 * Maps an integer action id to one UI action on a call activity: each invoke runs exactly one
 * branch of the when, reading or changing the activity's baseVoipViewModel and its call data, then
 * returns. Some branches build further VoipActionCallback or VoipValueCallback instances with
 * other ids and hand them on, so ids chain into one another; for example, accepting a call (5)
 * passes callbacks for ids 8 and 9. Hold and resume work is launched on Dispatchers.IO scopes that
 * are not tied to the activity lifecycle.
 */
package app.voip5

import android.util.Pair
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import app.util.IntentUtil2
import app.main.MainManager
import app.call.notification.VoipNotificationManager
import app.contacts4.TaggedCallback
import app.voip.onetoone.CallStateRepository
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.jitsi.JitsiMeetManager
import com.dormeren.smartms.voip.ui.fragment.VoipSessionContactsDetailDialogFragmentKt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import voip.viewmodel.BaseVoIPViewModel
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import voip.viewmodel.CallOnHoldTask
import voip.viewmodel.HoldChannelChecker
import voip.viewmodel.OpenConversationTask
import logging.LogHelper

/**
 * Handle [BaseVoIPViewModel] actions and execute the proper UI actions
 */
class VoipActionCallback(@JvmField val activity: BaseVoipActivity, @JvmField val actionId: Int) : () -> Unit {
    override
    /**
     * Handle [BaseVoIPViewModel] actions and execute the proper UI actions
     */
    fun invoke() {
        // actionId is fixed at construction, so one instance always performs the same action.
        when (actionId) {
            7 -> {
                activity.handleTransfer()
                return
            }

            6 -> {
                activity.baseVoipViewModel.stopCall(activity)
                return
            }

            1 -> {
                activity.finish()
                return
            }

            // Toggles hold on the active call; with no active call nothing happens.
            3 -> {
                val viewModel = activity.baseVoipViewModel
                val showOngoingCallToast = VoipActionCallback(activity, 4)
                val call = viewModel.getActiveCall()
                if (call != null) {
                    if (call.iAmOnHold()) {
                        // Resuming is refused with a toast while another call is active.
                        if (viewModel.otherCallActive.value) {
                            Toast.makeText(activity, 2132019387, Toast.LENGTH_SHORT).show()
                        } else {
                            // The chain is built inside out: the id 4 toast callback is wrapped
                            // with tag 9, that is wrapped together with the view model under tag
                            // 8, and HoldChannelChecker receives the outer callback.
                            val taggedCallback = TaggedCallback(9, showOngoingCallToast)
                            val resumeCallback = TaggedCallback(8, viewModel, taggedCallback)
                            // This scope is not cancelled when the activity is destroyed.
                            CoroutineScope(Dispatchers.IO).launch { HoldChannelChecker(viewModel, resumeCallback, null).invoke(this, null) }
                        }
                    } else {
                        // For hold, the session id is added to MainManager's heldSessionIds before
                        // CallOnHoldTask is launched; a null sessionID is not recorded, but the
                        // task still runs.
                        val activeCall = viewModel.getActiveCall()
                        if (activeCall != null) {
                            activeCall.putOnHold()
                            val mainManager = MainManager.getInstance()
                            val sessionID = activeCall.sessionID
                            if (sessionID != null) {
                                mainManager.heldSessionIds.add(sessionID)
                            }
                            CoroutineScope(Dispatchers.IO).launch(block = CallOnHoldTask(viewModel))
                        }
                    }
                }
                return
            }

            8 -> {
                // The permission result reaches VoipValueCallback id 2, which passes it as a
                // Boolean to endCallIfNeeded.
                activity.requestNeededPermissions(VoipValueCallback(activity, 2))
                activity.getBaseVoipView().onAcceptHandled()
                return
            }

            // The instance built in branch 3 wraps this action.
            4 -> {
                Toast.makeText(activity, R.string.voicecall_onGoingCall, Toast.LENGTH_SHORT)
                    .show()
                return
            }

            // Shows the notification for the active call's session with false as the second
            // argument; nothing happens without an active call or when the manager instance is
            // null.
            9 -> {
                val activeCall = activity.baseVoipViewModel.getActiveCall()
                if (activeCall != null) {
                    VoipNotificationManager.getInstance(activity.applicationContext)
                        ?.showNotification(activeCall.sessionIdentifier, false)
                    return
                } else {
                    return
                }
            }

            10 -> {
                // The cast throws ClassCastException if callData is not a CallStateRepository; ids
                // 11 and 13 use the same cast.
                val repository = activity.baseVoipViewModel.callData as CallStateRepository
                val call = repository.currentCall
                if (call != null) {
                    val mute = call.isMute()
                    val muteState = repository.muteState
                    // muteState changes only when mute or unmute returns true; for example, a
                    // muted call whose unmute returns false leaves muteState untouched.
                    if (mute) {
                        if (call.call.unmute()) {
                            muteState.update { false }
                        }
                    } else if (call.call.mute()) {
                        muteState.update { true }
                    }
                }
                return
            }

            11 -> {
                val repository = activity.baseVoipViewModel.callData as CallStateRepository
                val call = repository.currentCall
                if (call != null) {
                    // The state is read back after the toggle instead of using the requested
                    // value, so the published state matches what the call reports.
                    call.enableNoiseReduction(!call.isNoiseReductionEnabled())
                    val enabled = call.isNoiseReductionEnabled()
                    repository.noiseReductionState.value = enabled
                }
                return
            }

            2 -> {
                // Collected in the activity's lifecycleScope, so it is cancelled when the activity
                // is destroyed.
                activity.lifecycleScope.launch { StartVoipSession(activity).collect() }
                return
            }

            0 -> {
                Toast.makeText(
                    activity,
                    activity.getString(R.string.voicecall_acceptInitiator),
                    Toast.LENGTH_SHORT
                ).show()
                return
            }

            12 -> {
                val viewModel = activity.baseVoipViewModel
                val threadId = viewModel.getActiveCall()?.threadId
                val list = ArrayList<STWContact?>()
                viewModel.viewModelScope.launch { OpenConversationTask(threadId, viewModel, activity, list) }
                return
            }

            13 -> {
                val threadId = (activity.baseVoipViewModel.callData as CallStateRepository).conversation?.threadId
                // With no conversation or thread id, only a warning is logged and nothing is
                // opened.
                if (threadId != null) {
                    val intValue = threadId.toInt()
                    LogHelper.logValue(
                        "relatedConversation: ", intValue, STWLoggerHelper.LOGGER,
                        Pair.create("BaseVoipActivity", "openVoipSessionConversation"), "VOIP"
                    )
                    IntentUtil2.openConversation(activity, intValue.toString(), false)
                } else {
                    STWLoggerHelper.LOGGER.w(
                        Pair.create("BaseVoIPViewModel", "openConversation"), "VOIP",
                        " threadId is null"
                    )
                }
                return
            }

            5 -> {
                val viewModel = activity.baseVoipViewModel
                // Both are passed to acceptCall below: id 8 requests permissions and calls
                // onAcceptHandled, and id 9 shows the call notification.
                val onAccepted = VoipActionCallback(activity, 8)
                val onShowNotification = VoipActionCallback(activity, 9)
                // When another outgoing call exists, the accept is refused with a toast and
                // onAcceptHandled. The checks run in order: an ongoing call, then another active
                // call, then a positive otherCallsCount. If none holds, only a debug line is
                // logged and onAcceptHandled is not called.
                if (viewModel.isThereOtherOutgoingCall.value) {
                    if (viewModel.ongoingCallFlow.value) {
                        Toast.makeText(activity, R.string.voicecall_onGoingCall, Toast.LENGTH_SHORT).show()
                        activity.getBaseVoipView().onAcceptHandled()
                    } else if (viewModel.otherCallActive.value) {
                        Toast.makeText(activity, 2132019376, Toast.LENGTH_SHORT).show()
                        activity.getBaseVoipView().onAcceptHandled()
                    } else if (viewModel.otherCallsCount.value > 0) {
                        Toast.makeText(activity, 2132019376, Toast.LENGTH_SHORT).show()
                        activity.getBaseVoipView().onAcceptHandled()
                    } else {
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("BaseVoIPViewModel", "acceptCall"), "VOIP",
                            "isThereOtherOutgoingCall with unknown session"
                        )
                    }
                } else {
                    // An emergency or conference call stops the ongoing video conference first
                    if (viewModel.getActiveCall()?.isAnEmergency() == true ||
                        viewModel.getActiveCall()?.currentCallType == 7
                    ) {
                        val delegate = STWLoggerHelper.LOGGER
                        delegate.i(
                            Pair.create("JitsiRepoImpl", "stopOngoingConferenceCall"), "VOIP",
                            "Stopping on going video conference call... "
                        )
                        // The conference is stopped only when this boolean resource is true;
                        // otherwise a warning is logged, and the accept still proceeds.
                        if (!MainApplication.context.resources.getBoolean(2131034182)) {
                            delegate.w(
                                Pair.create("JitsiRepoImpl", "stopOngoingConferenceCall"),
                                "VIDEO_CONFERENCING", "Jitsi Meeting config is disabled !"
                            )
                        } else {
                            JitsiMeetManager.getInstance().stopOngoingConferenceCall(activity)
                        }
                    }
                    // Reached for every accept without another outgoing call, whether or not a
                    // conference was stopped.
                    viewModel.callData.acceptCall(activity, onAccepted, onShowNotification)
                }
                return
            }

            else -> {
                // Any id outside 0 to 13, for example 14, opens the session contacts dialog for
                // the active call, tagged with its class name; without an active call nothing
                // happens.
                val call = activity.baseVoipViewModel.getActiveCall()
                if (call != null) {
                    VoipSessionContactsDetailDialogFragmentKt.newInstance(call.sessionIdentifier)
                        .show(activity.supportFragmentManager, "VoipSessionContactsDetailDialogFragmentKt")
                }
                return
            }
        }
    }
}
