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

    fun getFirstAttendingIdentifier(): String? =
        state.currentCall?.takeUnless { it.iAmOnHold() }?.attendingVoipParticipants?.firstOrNull()?.identifier

}
