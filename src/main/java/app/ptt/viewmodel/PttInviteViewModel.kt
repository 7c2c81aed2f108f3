package app.ptt.viewmodel

import android.content.Context
import android.net.Uri
import android.util.Pair
import androidx.lifecycle.viewModelScope
import app.callstate.CallState
import app.callstate.Signal
import app.ptt3.SpeakerEvent
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.channels.awaitClose
import ptt.EventSubscriber
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import ptt.PttRepository
import voip.viewmodel.BaseVoipGroupViewModel

/**
 * Exposes repository flows directly; the property names below do not match the repository members
 * they read, so check the right side before use.
 */
open class PttInviteViewModel(val pttRepository: PttRepository) : BaseVoipGroupViewModel(pttRepository) {

    val pttState = pttRepository.alertState
    val speakerData = pttRepository.buttonStateFlow
    val talkerData = pttRepository.priority
    val callData2 = pttRepository.callMode
    val timerData = pttRepository.contactState
    val statusData = pttRepository.participation

    /** Whether the PTT session is an emergency one (the repository's flag, set by updateIsSessionEmergency). */
    val emergencyState: StateFlow<Boolean> = pttRepository.emergencyState.asStateFlow()

    /** Photo of the talking participant: the repository keeps the talking contact (UpdateTalkingPhotoUri / ParticipantPhotoLoader). */
    val photoUri: Flow<Uri?> = pttRepository.contactState.map { it?.photoUri }

    /**
     * Whether this PTT call is the selected (active) PTT call: re-read on each
     * "voip.ptt.floor.active_ptt.call_changed", as the direct-mode twin keeps its booleanState
     * (app.brarotec.CallEventListener2 kind 0 / EmergencyStateUpdater).
     */
    val selectedChannelState: StateFlow<Boolean> = callbackFlow {
        val subscription = STWCallApi.subscribeFor(arrayOf("voip.ptt.floor.active_ptt.call_changed")) { _ ->
            trySend(pttRepository.currentCall?.sessionIdentifier == STWCallApi.getActiveCallID())
        }
        awaitClose { subscription.dispose() }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(), pttRepository.currentCall?.sessionIdentifier == STWCallApi.getActiveCallID())

    /**
     * Whether the account may broadcast video ("broadcast.video.voip.feature.allowed", the right the
     * older channel view read for its video streaming button); like isRenvaVelAllowed, each read
     * builds a new flow whose subscription is released with the view model.
     */
    val isVideoAllowed: StateFlow<Boolean>
        get() = STWCallApi.getAllowedFeaturesAsFlow("broadcast.video.voip.feature.allowed", viewModelScope) { addDisposable(it) }

    /** Whether this call may start its video stream: the repository's flag (updateStartVideoStream), as FeatureFlagsLoader reads it. */
    val isVideoCallEnabled: StateFlow<Boolean> = pttRepository.videoStreamAllowedState.asStateFlow()

    /**
     * Whether direct mode is on: the repository's state, re-read on each direct mode service start /
     * stop. The direct-mode button is drawn full while on, dimmed while off.
     */
    val isDirectModeAvailable: StateFlow<Boolean> = pttRepository.directModeActiveFlow

    /** The floor signal of the push button together with the call state, for the call screen. */
    val combinedCallState: Flow<kotlin.Pair<Signal, CallState>> = combine(pttState, contactsFlow) { signal, callState -> signal to callState }

    /**
     * Speaker events of the channels whose priority is above the current PTT call's: each floor
     * taken / idle event is turned into a Speaking or Idle by ptt.FloorEventHandler; the
     * subscription is kept on the repository and lives as long as the flow is collected.
     */
    fun listenToHigherPriorityChannelEvents(): Flow<SpeakerEvent> = callbackFlow {
        EventSubscriber(arrayOf("voip.ptt.floor.taken", "voip.ptt.floor.idle"), pttRepository).subscribe(this)
    }

    /**
     * Final so subclasses cannot change how PTT invitations are sent.
     */
    final override fun inviteNewParticipants(context: Context, participants: ArrayList<STWContact>?, newContacts: ArrayList<String>?, allowSubscribers: Boolean) {
        STWLoggerHelper.LOGGER.d(Pair.create("PttViewModel", "inviteNewParticipants"), "VOIP", "invite participants in PTT session")
        // The long-press hint text is resolved from the caller's context and passed along with the
        // invitation.
        pttRepository.inviteParticipants(context, participants ?: ArrayList(), newContacts ?: ArrayList(), context.getString(R.string.long_press_to_send), allowSubscribers)
    }
}
