/*
 * Backs a group call screen. It exposes the group repository's state flows and builds recipient
 * lists from the current call. Large groups get their participants from a repository request by
 * state codes, and small groups merge the call's own participant lists; both keep only type 1
 * participants. selectContactsForInvite hands the in-session numbers to ContactCallStarter's
 * picker, and the picker's result goes to inviteNewParticipants, which subclasses override to send
 * the invites.
 */
package voip.viewmodel

import android.app.Activity
import android.content.Context
import android.util.Pair
import app.calls.ContactCallStarter
import app.contacts4.TaggedCallback
import app.process3.MappedFlow
import app.voip.onetoone.GroupCallRepositoryImp
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.call.model.VoipParticipant
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipient
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn

/**
 * The same repository instance is passed to the base class and kept privately here, so both read
 * one shared call state.
 */
abstract class BaseVoipGroupViewModel(private val state: GroupCallRepositoryImp) :
    BaseVoIPViewModel(state) {

    /** The participant events (invited, joined, left ...) of the group call, for the call screen. */
    val participantUiFlow: SharedFlow<app.callstate.ParticipantEvent> = state.sharedEvents.asSharedFlow()

    val contactsFlow = state.callStatusFlow.asStateFlow()
    val attendingFlow = state.participantsReadyFlow.asStateFlow()
    val inviteFlow =
        MappedFlow(state.sessionUiState.asStateFlow(), 4).stateIn(state.scope, SharingStarted.WhileSubscribed(), false)
    val reconnectingFlow = state.calledPartyFlow.asStateFlow()
    /**
     * Unlike the other flows, this one is exposed without an asStateFlow wrapper.
     */
    val callState = state.participantsFlow


    /**
     * Returns null when there is no current call. For large groups it also returns null when the
     * repository request does not give an ApiResult.Success, because toRecipients yields null
     * then.
     */
    override suspend fun getVideoStreamRecipientAmount(): List<STWRecipientSingle>? {
        return state.currentCall?.run {
            val recipients = if (isInLargeGroup) {
                state.requestParticipantsByStateForLargeCall(
                    this,
                    intArrayOf(3, 5, 6),
                    true
                ).toRecipients()
            } else {
                // Duplicates are not removed, so a participant present in two of these lists is
                // kept once per list.
                val participants = arrayListOf<VoipParticipant>()
                participants.addAll(this.invitedVoipParticipants)
                participants.addAll(this.attendingVoipParticipants)
                participants.addAll(this.onHoldVoipParticipants)

                STWLoggerHelper.LOGGER.d(
                    Pair.create("GroupCallRepositoryImp", "getRecipientsForVideoStreaming"),
                    "VOIP",
                    "invited + attending + onHold participants : size = ${participants.size}"
                )
                // Only type 1 participants that are not from an InterAs group are kept. For
                // example, 2 invited and 3 attending participants, one of type 2, log a size of 5
                // and give at most 4 recipients.
                participants.mapNotNull {
                    if (it.type == 1 && !this.isParticipantFromInterAsGroup(
                            it.identifier
                        )
                    ) {
                        STWRecipientSingle(it.identifier, it.fqdn)
                    } else
                        null
                }

            }

            recipients
        }
    }

    /**
     * The default only logs, and the picker callback below still calls it, so nothing is invited
     * unless a subclass overrides it.
     */
    open fun inviteNewParticipants(
        context: Context,
        contacts: ArrayList<STWContact>?,
        phoneNumbers: ArrayList<String>?,
        isVideoCall: Boolean,
    ) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("BaseVoipGroupViewModel", "inviteNewParticipants"), "VOIP",
            "invite feature is not allowed for the call type"
        )
    }

    /**
     * Returns without opening the picker when there is no active call, when there is no current
     * call, or when a large-group request fails, because participantsInSessionList is then null.
     */
    suspend fun selectContactsForInvite(
        hostActivity: Activity
    ) {
        val call = getActiveCall() ?: return


        /**
         * add all current recipients(invited, attending, onHold, reconnecting participants)  in participantsInSessionList list
         */
        val participantsInSessionList = state.currentCall?.run {
            // This request asks for one more state code than the video-streaming list does, and it
            // passes false where that one passes true.
            if (isInLargeGroup) {
                state.requestParticipantsByStateForLargeCall(
                    this,
                    intArrayOf(3, 5, 6, 7), false
                ).toRecipients()
            } else {
                val participants = arrayListOf<VoipParticipant>()
                participants.addAll(this.invitedVoipParticipants)
                participants.addAll(this.attendingVoipParticipants)
                participants.addAll(this.onHoldVoipParticipants)
                // Reconnecting participants count as in session here but not in the
                // video-streaming list. This list also skips the InterAs filter, so those
                // participants stay listed.
                participants.addAll(this.reconnectingVoipParticipants)
                STWLoggerHelper.LOGGER.d(
                    Pair.create("GroupCallRepositoryImp", "getParticipantsInSessionForInvite"),
                    "VOIP",
                    "invited + attending + onHold + reconnecting participants : size = ${participants.size}"
                )
                participants.mapNotNull {
                    if (it.type == 1) {
                        STWRecipientSingle(it.identifier, it.fqdn)
                    } else
                        null
                }

            }

        } ?: return

        STWLoggerHelper.LOGGER.d(
            Pair.create("BaseVoipGroupViewModel", "selectContactsForInvite"),
            "VOIP",
            "participant in session for invite case, size = ${participantsInSessionList.size}"
        )

        // Only prearranged calls also give the picker the full group membership as fromRecipients.
        if (call.isPrearrangedGroupCall) {
            /**
             *  for a prearranged call, all group members are passed along with the participants in session
             */
            val allRecipients = state.currentCall?.run {
                if (isInLargeGroup) {
                    state.requestParticipantsByStateForLargeCall(
                        this,
                        intArrayOf(20), false
                    ).toRecipients()
                } else {
                    val participants = arrayListOf<VoipParticipant>()
                    participants.addAll(this.allVoipParticipants)
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("GroupCallRepositoryImp", "getAllParticipantsInSession"),
                        "VOIP",
                        "all participants : size = ${participants.size}"
                    )
                    participants.mapNotNull {
                        if (it.type == 1) {
                            STWRecipientSingle(it.identifier, it.fqdn)
                        } else
                            null
                    }
                }
            }

            STWLoggerHelper.LOGGER.d(
                Pair.create("BaseVoipGroupViewModel", "selectContactsForInvite"), "VOIP",
                "is a prearranged call, so display custom participant list with group members : size = ${allRecipients?.size}"
            )


            // A call type of 6 maps to picker mode 5 and any other type maps to 4. Mode 5 also
            // sets the Boolean argument and isVideoCall, so type 6 gives 5 and true.
            val currentCallType = when (call.currentCallType) {
                6 -> 5
                else -> 4
            }

            val fromRecipients = allRecipients?.map { participant -> participant.internationalNumber }

            // The callback casts the result to an Intent. A null result or a missing extra passes
            // null phoneNumbers to inviteNewParticipants.
            ContactCallStarter.startCall(
                hostActivity,
                hostActivity,
                null,
                currentCallType,
                participantsInSessionList.map { participant -> participant.internationalNumber },
                call.isPrearrangedGroupCall,
                fromRecipients,
                call.sessionIdentifier,
                true,
                1826,
                currentCallType == 5,
                { result: Any? -> // the picker's new invitees (modes 4/5 return "invitedUsersNumbers")
                    inviteNewParticipants(hostActivity, null, (result as android.content.Intent?)?.getParcelableArrayListExtra<STWRecipientSingle>("invitedUsersNumbers")?.mapTo(ArrayList()) { it.internationalNumber }, currentCallType == 5)
                }

            )
        } else {


            // This uses the same type-to-mode mapping as the prearranged branch.
            val currentCallType = when (call.currentCallType) {
                6 -> 5
                else -> 4
            }

            // This call matches the prearranged one except that it passes null instead of the
            // group members.
            ContactCallStarter.startCall(
                hostActivity,
                hostActivity,
                null,
                currentCallType,
                participantsInSessionList.map { participant -> participant.internationalNumber },
                call.isPrearrangedGroupCall,
                null,
                call.sessionIdentifier,
                true,
                1826,
                currentCallType == 5,
                { result: Any? -> // the picker's new invitees (modes 4/5 return "invitedUsersNumbers")
                    inviteNewParticipants(hostActivity, null, (result as android.content.Intent?)?.getParcelableArrayListExtra<STWRecipientSingle>("invitedUsersNumbers")?.mapTo(ArrayList()) { it.internationalNumber }, currentCallType == 5)
                }
            )
        }
    }
}

/** The large-call participant list as recipients: the subscriber (type 1) participants, as the small-call lists keep. */
private fun ApiResult<List<VoipParticipant>>?.toRecipients(): List<STWRecipientSingle>? =
    (this as? ApiResult.Success<List<VoipParticipant>>)?.data?.filter { it.type == 1 }
        ?.map { STWRecipientSingle(it.identifier, it.fqdn) }
