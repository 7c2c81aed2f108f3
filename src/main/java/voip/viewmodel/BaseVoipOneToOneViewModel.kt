package voip.viewmodel

import android.util.Pair
import androidx.lifecycle.viewModelScope
import app.process3.MappedFlow
import app.voip.onetoone.CallStateFilterLambda
import app.voip.onetoone.OneToOneCallRepository
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.model.VoipParticipant
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import app.callstate.Calling
import app.callstate.InCall
import app.callstate.Ringing
import app.callstate.Ringing2
import app.callstate.Stopped
import app.livecall.FreeCall
import app.voip5.BaseVoipActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

abstract class BaseVoipOneToOneViewModel(private val state: OneToOneCallRepository) :
    BaseVoIPViewModel(state) {

    val participantsFlow = state.cachedContact.asStateFlow()
    val attendingFlow = state.sessionState.asStateFlow()

    /**
     * Combines the mapped pending state with the session state through the filter lambda. It reads
     * false until both flows emit.
     */
    val callStateFlow =
        combine(
            MappedFlow(pendingCallStateFlow, 8),
            state.sessionState.asStateFlow(),
            { flag, sessionState ->
                CallStateFilterLambda(3, 2, null).also {
                    it.flag = flag as Boolean
                    it.state = sessionState
                }.invokeSuspend(Unit) as Boolean
            }
        ).stateIn(viewModelScope, SharingStarted.WhileSubscribed(), false)


    /**
     * With no current call this returns an empty list. Unlike the group version, it never returns
     * null and does not filter by type.
     */
    override suspend fun getVideoStreamRecipientAmount(): List<STWRecipientSingle>? {
        val participants = arrayListOf<VoipParticipant>()

        state.currentCall?.apply {
            participants.addAll(invitedVoipParticipants)
            participants.addAll(attendingVoipParticipants)
            participants.addAll(onHoldVoipParticipants)
        }

        STWLoggerHelper.LOGGER.d(
            Pair.create("OneToOneRepositoryImpl", "getRecipientsForVideoStreaming"),
            "VOIP",
            "invited + attending + onHold participants : size = ${participants.size}"
        )

        return participants.map {
            STWRecipientSingle(it.identifier, it.fqdn)
        }
    }

    /**
     * The free call's progress from the pending call state: InProgress while it is placed or rings
     * (Calling, Ringing), Completed once connected or ended (InCall, Stopped), Idle otherwise.
     */
    val freeCallStateFlow: StateFlow<FreeCall> = pendingCallStateFlow.map {
        when (it) {
            is Calling, is Ringing, is Ringing2 -> FreeCall.InProgress
            is InCall, is Stopped -> FreeCall.Completed
            else -> FreeCall.Idle
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(), FreeCall.Idle)

    /**
     * Shows the call's other party on [activity] while [scope] lasts: each (number, contact) pair
     * the repository holds once the number is known goes to onContactSelected, the number standing
     * for the name while no contact is found (BaseVoipActivity's OneToOneStateCollector passes only
     * pairs whose contact is found).
     */
    fun observeOtherParties(scope: CoroutineScope, activity: BaseVoipActivity) {
        scope.launch {
            participantsFlow.filter { it.first != null }.collect { activity.onContactSelected(it.second, it.first) }
        }
    }

    fun getFirstAttendingIdentifier(): String? =
        state.currentCall?.takeUnless { it.iAmOnHold() }?.attendingVoipParticipants?.firstOrNull()?.identifier

}
