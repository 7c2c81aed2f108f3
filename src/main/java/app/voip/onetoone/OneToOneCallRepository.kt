/*
 * Keeps the session state, the accept-button state and a one-entry contact cache as
 * MutableStateFlows, and makes the inherited call-state and missed-call flows read false while the
 * session state is Calling. Construction by session id runs initCallUi, which sets the accept
 * button from the current call's status, refreshes the remote participant's contact and subscribes
 * to participant, transfer and auto-forward events. Construction by call label resolves the
 * recipient's contact instead. Later session events update the accept button, and
 * findRemoteParticipant decides whose number is refreshed.
 */
package app.voip.onetoone

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.call.events.ParticipantEvents
import com.dormeren.smartms.lib.core.api_ktx.call.model.VoipParticipant
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import com.dormeren.smartms.lib.core.network.voip.STWFreeCall
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import app.callstate.CallLabel
import app.callstate.CallState
import app.callstate.Calling
import app.callstate.Idle
import app.callstate.ThreadInfo
import app.calltype.AcceptButtonUiState
import java.util.LinkedHashSet

abstract class OneToOneCallRepository : CallStateRepository {

    /**
     * One-entry cache of (phone number, contact). resolveDisplayName uses it only when first
     * equals the participant's identifier, so the initial (null, null) always misses.
     */
    val cachedContact = MutableStateFlow<Pair<String?, STWSingleContact?>>(Pair.create(null, null))

    /**
     * Starts as Idle; while it holds a Calling value, getCallStateFlow and getMissedCallFlow emit
     * false.
     */
    internal val sessionState = MutableStateFlow<CallState>(Idle.INSTANCE)

    /**
     * Written by initCallUi from the call status and by onSessionEvent; cases that don't write it
     * keep the previous value, starting at NONE.
     */
    @JvmField
    internal val acceptButtonState = MutableStateFlow(AcceptButtonUiState.NONE)

    /**
     * This constructor runs initCallUi, so the accept button, contact refresh and event
     * subscriptions are set up here and not in the call-label constructor.
     */
    constructor(context: Context, sessionId: String) : super(context, sessionId) {
        initCallUi(context)
    }

    constructor(context: Context, callInfo: CallLabel) : super(context, callInfo) {
        STWLoggerHelper.LOGGER.d(Pair.create("OneToOneRepositoryImpl", "constructor"), "VOIP", "callInfo: $callInfo")
        (callInfo as ThreadInfo).run {
            this.recipient?.run {
                refreshContact(context, internationalNumber)
            } ?: run {
                // Reached only when recipient is null, because refreshContact returns Unit, which
                // the elvis treats as non-null. If there is no thread id either, nothing is
                // loaded; otherwise this@run is the thread id, handed to RecipientPhoneLoader in a
                // coroutine on scope.
                threadId?.run {
                    scope.launch { RecipientPhoneLoader(context, this@run, this@OneToOneCallRepository).load() }
                }
            }
        }
    }

    /**
     * Returns the participant's own display name unless it is missing or just repeats the phone
     * number. In that case a cached contact for the same number wins, and the API is queried only
     * on a cache miss. Example: displayName null, identifier B, cache holding number A, so the
     * cache is dropped and the API contact's name, or an empty string, is returned.
     */
    suspend fun resolveDisplayName(context: Context, participant: VoipParticipant): String {
        val phoneNumber = participant.identifier

        if (participant.displayName.isNullOrEmpty() || participant.displayName == phoneNumber) {
            var contactResult: Pair<String?, STWSingleContact?>? = cachedContact.value
            if (contactResult?.first == null || contactResult.first != phoneNumber) contactResult = null
            contactResult?.run {
                val contact = second
                // A cache hit whose contact is null yields an empty name without querying again.
                return if (contact != null) contact.displayName.orEmpty() else ""
            }

            return STWContactApi.getContactByInternationalPhoneNumber(context, phoneNumber)?.displayName.orEmpty()
        }

        return participant.displayName!!
    }


    /**
     * Each call launches its own ParticipantContactUpdater coroutine on scope; a null number
     * launches nothing.
     */
    internal fun refreshContact(context: Context, phoneNumber: String?) {
        phoneNumber?.let { scope.launch { ParticipantContactUpdater(it, this@OneToOneCallRepository, context).update() } }
    }

    /**
     * Each call builds a new StateFlow from the inherited flow and sessionState. It starts as
     * false and is kept active only while subscribed.
     */
    override fun getCallStateFlow(): StateFlow<Boolean> {
        return combine(super.getCallStateFlow(), sessionState.asStateFlow()) { uiState, sessionUiState ->
            if (sessionUiState is Calling) {
                return@combine false
            } else {
                return@combine uiState
            }
        }.stateIn(scope, SharingStarted.WhileSubscribed(), false)
    }

    /**
     * Same rule for the inherited missed-call flow: false during Calling, otherwise the inherited
     * value.
     */
    override fun getMissedCallFlow(): StateFlow<Boolean> {
        return sessionState.asStateFlow().combine(super.getMissedCallFlow()) { sessionUiState, missedUiState ->
            if (sessionUiState is Calling) {
                return@combine false
            } else {
                return@combine missedUiState
            }
        }.stateIn(scope, SharingStarted.WhileSubscribed(), false)
    }

    override fun bindConversation(conversation: STWConversation) {
    }


    /**
     * The inherited handling runs first; only the in-call and ringing events change state here.
     */
    override fun onSessionEvent(context: Context, eventType: String) {
        super.onSessionEvent(context, eventType)

        when (eventType) {
            // session has been accepted
            // here we can get the caller information from call participants
            "voip.session.state_incall" -> {
                // Without a current call, the in-call event leaves the accept button and contact
                // untouched.
                val call = currentCall ?: return
                // in case is call in (incoming)
                if (call is STWFreeCall && call.isCallOut.not()) {
                    STWLoggerHelper.LOGGER.d(Pair.create("OneToOneRepositoryImpl", "onSessionEvent"), "VOIP",
                            "isCallIn: ${call.isCallIn},isCallOut: ${call.isCallOut}")
                    // Stricter than the status-3 branch of initCallUi: any transferor, even the
                    // current account, gives NONE.
                    if (!call.isSessionOutgoing && call.isCallTransferAllowed && call.callTransferor == null) {
                        acceptButtonState.value = AcceptButtonUiState.TRANSFER
                    } else {
                        acceptButtonState.value = AcceptButtonUiState.NONE
                    }

                } else {
                    acceptButtonState.value = AcceptButtonUiState.NONE
                }
                findRemoteParticipant(currentCall)?.run {
                    refreshContact(context, identifier)
                }
            }
            // in case is ringing so it's an Incoming call
            "voip.session.state_ringing" -> {
                acceptButtonState.value = AcceptButtonUiState.ACCEPT
            }
        }
    }

    /**
     * Casts to ThreadInfo like the constructor, sets a Calling session state built from the
     * subject, then passes sessionUiState's current value to updateMissedCount.
     */
    override fun prepareCall(context: Context, callInfo: CallLabel) {
        (callInfo as ThreadInfo).run {
            updateSessionState(Calling(this.subject, false, false))
            updateMissedCount(sessionUiState.value)
        }
    }

    /**
     * Steps run in order: refresh the contact, set the accept button from callStatus, then add the
     * event subscriptions to subscriptions. Statuses other than 1, 2, 3 and 5 leave
     * acceptButtonState unchanged.
     */
    override fun initCallUi(context: Context) {
        findRemoteParticipant(currentCall)?.run {
            refreshContact(context, identifier)
        }
        currentCall?.run {
            when (callStatus) {
                1 -> {
                    STWLoggerHelper.LOGGER.d(Pair.create("OneToOneRepositoryImpl", "initializeAcceptButtonUiState"), "VOIP",
                            "call state : RINGING")
                    acceptButtonState.value = AcceptButtonUiState.ACCEPT
                }

                2 -> {
                    STWLoggerHelper.LOGGER.d(Pair.create("OneToOneRepositoryImpl", "initializeAcceptButtonUiState"), "VOIP",
                            "call state : CALLING")
                    acceptButtonState.value = AcceptButtonUiState.NONE
                }

                3 -> {
                    STWLoggerHelper.LOGGER.d(Pair.create("OneToOneRepositoryImpl", "initializeAcceptButtonUiState"), "VOIP",
                            "call state : STARTED")
                    // incoming call: offer transfer unless another account already transferred it
                    if (this is STWFreeCall && isCallOut.not()) {
                        val currentAccount = STWAccountManager.getInstance().getAccountPhoneNumber(context)
                        // Keeps the part before the first @, e.g. X@host gives X, for comparison
                        // with the account phone number.
                        val transferor = callTransferor?.split("@")?.get(0)

                        if (!isSessionOutgoing && isCallTransferAllowed &&
                                (callTransferor == null || transferor == currentAccount)) {
                            acceptButtonState.value = AcceptButtonUiState.TRANSFER
                        } else {
                            acceptButtonState.value = AcceptButtonUiState.NONE
                        }
                    } else {
                        acceptButtonState.value = AcceptButtonUiState.NONE
                    }

                }

                5 -> {
                    acceptButtonState.value = AcceptButtonUiState.NONE
                }
            }
        }
        // Participant connected and reconnecting events use SessionEventFilter and
        // SessionEventListener with index 0; the transfer group below uses index 1.
        arrayOf("voip.voipParticipant.state_connected", "voip.voipParticipant.state_reconnecting").apply {
            subscriptions.add(STWCallApi.subscribeFor(this, SessionEventFilter(0, this@OneToOneCallRepository),
                    SessionEventListener(0, this@OneToOneCallRepository, context)))
        }

        arrayOf(
                "voip.session.transferring",
                "voip.session.in.transfer",
                "voip.session.transfer.failed",
                "voip.session.transferee.refused",
                "voip.session.transferee.joined",
                "voip.session.transfer.completed",
                "voip.session.transfer.aborted")
                .apply {
                    subscriptions.add(STWCallApi.subscribeFor(this, SessionEventFilter(1, this@OneToOneCallRepository),
                            SessionEventListener(1, this@OneToOneCallRepository, context)))
                }

        // Auto-forward events are dropped when there is no current call. Otherwise each event
        // launches a ForwardedEventHandler coroutine with the session id and that call.
        subscriptions.add(STWCallApi.subscribeFor(arrayOf("voip.session.auto.forwarded"), SessionEventFilter(2, this)) { event ->
                currentCall?.let { call -> scope.launch { ForwardedEventHandler(event, this@OneToOneCallRepository, sessionId, call).handle() } }
                })
    }


    // the other party of the call: transfer target, caller or first known participant
    internal fun findRemoteParticipant(call: STWVCall?): VoipParticipant? {
        if (call == null) {
            return null
        }
        // For an incoming session, status 5 chooses by transfer subtype, and any other status
        // searches the known participants.
        if (!call.isSessionOutgoing) {
            if (call.callStatus == 5) {
                when (call.callTransferSubType) {
                    "voip.call.transferring",
                    "voip.call.transferred.incall",
                    "voip.call.transferred" ->
                        return call.getTransferToParticipant()
                    else ->
                        return call.getCallerParticipant()
                }
            } else {
                // LinkedHashSet keeps insertion order and drops repeats, so attending participants
                // come first, then on-hold, then reconnecting.
                val knownParticipants = LinkedHashSet<VoipParticipant>()
                knownParticipants.addAll(call.getAttendingVoipParticipants())
                knownParticipants.addAll(call.getOnHoldVoipParticipants())
                knownParticipants.addAll(call.getReconnectingVoipParticipants())

                // Picks the first participant whose identifier differs from the transferor's. With
                // no transferor the predicate is false for everyone, so the caller participant is
                // returned. getTransferorParticipant is called once per element.
                var filteredParticipants = knownParticipants.firstOrNull {
                    val transferor = getTransferorParticipant()
                    transferor?.run {
                        identifier != it.identifier
                    } ?: false

                }
                return filteredParticipants ?: call.callerParticipant
            }

        } else {
            // For an outgoing session, the first invited participant wins. Otherwise the first of
            // attending, on-hold and reconnecting in that order is used, or null when all are
            // empty.
            val invitedParticipant = call.invitedVoipParticipants.firstOrNull()

            return if (invitedParticipant == null) {
                val knownParticipants = call.attendingVoipParticipants +
                        call.onHoldVoipParticipants + call.reconnectingVoipParticipants
                knownParticipants.firstOrNull()
            } else {
                invitedParticipant
            }
        }
    }

    /**
     * Overridable; the base version reads callTransferorParticipant from the current call and
     * returns null when there is no call.
     */
    open fun getTransferorParticipant(): VoipParticipant? {
        return currentCall?.run {
            callTransferorParticipant
        }
    }

    /**
     * The base version only logs the event type and changes no state.
     */
    open fun onParticipantConnectionState(participantEvents: ParticipantEvents) {
        STWLoggerHelper.LOGGER.d(Pair.create("OneToOneRepositoryImpl", "onParticipantConnectionState"), "VOIP",
                "participantEvents ${participantEvents.type}")

    }
}
