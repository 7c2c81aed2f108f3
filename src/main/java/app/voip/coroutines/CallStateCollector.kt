/*
 * Takes the call looked up by id and applies it to the view model. The call is stored as current
 * and a stopped-call subscription is started. Its type then picks contactType, and a message is
 * shown for the relevant participants. The transferor's contact and the thread's group are looked
 * up in their own IO coroutines. A null call, or a type with no branch, sets closeActivity to
 * true.
 */
package app.voip.coroutines

import android.util.Pair
import androidx.lifecycle.viewModelScope
import logging.LogHelper
import app.voip.types.CallType
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.network.voip.STWLiveStreamCall
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class CallStateCollector(
  private val viewModel: WaitingVoipSessionViewModel,
  scope: CoroutineScope
) : FlowCollector<STWVCall?> {
  override suspend fun emit(value: STWVCall?) {
    val call = value
    // The call is stored even when it is null, and the subscription is launched for every emitted
    // value, before any type check.
    viewModel.currentCall = call
    viewModel.viewModelScope.launch {
      subscribeCallStopped(viewModel)
    }

    val callStatus = viewModel.closeActivity

    if (call != null) {
      // A type number with no branch, such as 0 or 5, leaves contactType unchanged and sets
      // closeActivity to true. The participant and logging steps below still run.
      when (call.currentCallType) {
        2 -> viewModel.contactType.value = CallType.LiveVideoCall
        3 -> {
          viewModel.contactType.value = CallType.Broadcast
          val streamCall = call as STWLiveStreamCall
          // Broadcast is already set above, so only source 3 changes it, to ScreenSharing; any
          // other source keeps Broadcast.
          when (streamCall.callerVideoCaptureSource) {
            1, 2, 4, 5, 6 -> viewModel.contactType.value = CallType.Broadcast
            3 -> viewModel.contactType.value = CallType.ScreenSharing
          }
        }
        4 -> {
          val pttCall = call as STWPTTCall
          // Emergency wins over the participant count. Exactly one participant gives PTTCall, and,
          // for example, three give GroupPTTCall.
          viewModel.contactType.value = when {
            pttCall.isEmergencyCall -> CallType.EmergencyPTTCall
            pttCall.countParticipantInSession == 1 -> CallType.PTTCall
            else -> CallType.GroupPTTCall
          }
        }
        1 -> viewModel.contactType.value = CallType.LiveCall
        6 -> viewModel.contactType.value = CallType.ConferenceAudioCall
        7 -> viewModel.contactType.value = CallType.Ambient
        else -> callStatus.value = true
      }

      val transferor = call.callTransferorParticipant
      if (transferor != null) {
        val confParticipants = call.attendingVoipParticipants
        // With two or more attending participants, a message is shown for each one whose
        // identifier differs from the transferor's. Otherwise only the caller is shown.
        if (confParticipants.size > 1) {
          for (p in confParticipants) {
            if (p.identifier != transferor.identifier) {
              WaitingVoipSessionViewModel.showMessage(viewModel, p.identifier)
            }
          }
        } else {
          WaitingVoipSessionViewModel.showMessage(viewModel, call.callerParticipant.identifier)
        }
        val transferorId = transferor.identifier
        // The transferor's identifier is passed as the phone number for the contact lookup.
        viewModel.viewModelScope.launch(Dispatchers.IO) {
          TransferContactCoroutine(viewModel, transferorId).run()
        }
      } else {
        WaitingVoipSessionViewModel.showMessage(viewModel, call.callerParticipant.identifier)
      }

      if (call.isCallIn) {
        val groupId = call.groupId
        // The group is looked up only for incoming calls that have a non-empty group id and a
        // thread id.
        if (groupId != null && groupId.isNotEmpty()) {
          val threadId = call.threadId
          if (threadId != null) {
            val tid = threadId.toInt()
            viewModel.viewModelScope.launch(Dispatchers.IO) {
              ThreadLookupCoroutine(viewModel, tid).run()
            }
          }
        }
      }

      LogHelper.logValue(
        "stwvall type is :",
        call.callStatus,
        STWLoggerHelper.LOGGER,
        Pair.create<String, String>("WaitingVoipSessionViewModel", "getCallById"),
        "VOIP"
      )
    } else {
      STWLoggerHelper.LOGGER.d(
        Pair.create<String, String>("WaitingVoipSessionViewModel", "getCallById"),
        "VOIP",
        "stwvcall is empty"
      )
      callStatus.value = true
    }
  }
}
