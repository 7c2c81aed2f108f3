/*
 * Tracks the parties of a VoIP call and exposes them as state flows for the UI. Each constructor
 * resolves the called party, which is a group or a single contact. It uses a thread key, the
 * recipient list or the live call, and writes calledPartyFlow and isGroupCallFlow from coroutines
 * launched on scope. initCallUi subscribes to participant and session events. Each participant
 * event updates participantsByNumber, which maps a number to a state and a type. participantsFlow
 * is then patched or rebuilt from that map through the overridable prepareParticipant hook, and
 * large-group calls keep that list empty.
 */
package app.voip.onetoone

import android.content.Context
import android.text.TextUtils
import android.util.Pair
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.call.error.CallError
import com.dormeren.smartms.lib.core.api_ktx.call.events.SessionUpdatedEvent
import com.dormeren.smartms.lib.core.api_ktx.call.events.ParticipantListUpdated
import com.dormeren.smartms.lib.core.api_ktx.call.events.ParticipantEvents
import com.dormeren.smartms.lib.core.api_ktx.call.events.VoipSessionEvents
import com.dormeren.smartms.lib.core.api_ktx.call.model.VoipParticipant
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientGroup
import com.dormeren.smartms.lib.core.data.db.room.provider.contacts.ContactDataProviderKt
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import java.util.TreeSet
import java.util.concurrent.ConcurrentHashMap
import viewholders.ParticipantState
import viewholders.UiParticipant
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import app.callstate.CallLabel
import app.callstate.CallState
import app.callstate.Idle
import app.callstate.Calling
import app.callstate.RecipientIdentity

/**
 * Keeps the call state in MutableStateFlow fields, so collectors always get the latest value.
 * Subclasses shape each UI participant through prepareParticipant and react to session changes
 * through onSessionUpdated.
 */
abstract class GroupCallRepositoryImp : CallStateRepository {
    @JvmField internal val callInfoFlow = MutableStateFlow<CallLabel?>(null)
    internal val isGroupCallFlow = MutableStateFlow(false)
    @JvmField internal val calledPartyFlow = MutableStateFlow<STWContact?>(null)
    internal val allParticipantsInvitedFlow = MutableStateFlow(false)
    @JvmField internal val inviteAllowedFlow = MutableStateFlow(false)
    @JvmField internal val participantsReadyFlow = MutableStateFlow(false)
    /**
     * Maps a participant identifier to its ParticipantState and integer participant type. It is
     * the source of truth from which participantsFlow is built. Several launched coroutines write
     * it, hence the concurrent map.
     */
    internal val participantsByNumber = ConcurrentHashMap<String, Pair<ParticipantState, Int>>()
    internal val isLargeGroupFlow = MutableStateFlow(false)
    internal val sharedEvents = MutableSharedFlow<app.callstate.ParticipantEvent>()
    /**
     * Sorted, comma-joined key of the numbers that refreshParticipantsFlow last acted on, used to
     * skip repeated refreshes of the same set. It stays null until the first refresh.
     */
    private var lastPhoneNumbers: String? = null
    /**
     * Starts as Idle.INSTANCE before any session state is known.
     */
    internal val callStatusFlow = MutableStateFlow<CallState>(Idle.INSTANCE)
    internal val participantsFlow = MutableStateFlow(emptyList<UiParticipant>())
    /**
     * In the code here this flow only ever receives ApiResult.Error values, and it stays null
     * until an invite fails.
     */
    internal val inviteResultFlow = MutableStateFlow<ApiResult<*>?>(null)

    /**
     * Default hook that returns the participant unchanged. updateParticipantsFlow and
     * updateParticipantContact run every participant through it before the participant reaches
     * participantsFlow.
     */
    protected open suspend fun prepareParticipant(uiParticipant: UiParticipant): UiParticipant {
        return uiParticipant
    }

    /**
     * The superclass handles the event first. The four listed session states then restart
     * participant initialisation, so the list is reloaded when a call starts, goes on hold,
     * resumes or is in call. Other events are ignored here.
     */
    override fun onSessionEvent(context: Context, eventType: String) {
        super.onSessionEvent(context, eventType)

        when (eventType) {
            "voip.session.state_incall",
            "voip.session.state_onhold",
            "voip.session.state_resumed",
            "voip.session.state_started" -> {
                scope.launch {
                    initializeParticipantsSuspend(this@GroupCallRepositoryImp)
                }
            }
            else -> {}
        }
    }

    /**
     * The cast throws ClassCastException for any CallLabel that is not a RecipientIdentity. The
     * session becomes Calling with the label, not forwarded and not reconnecting. The missed count
     * is then taken from the current sessionUiState value.
     */
    override fun prepareCall(context: Context, callInfo: CallLabel) {
        callInfo as RecipientIdentity
        updateSessionState(
            Calling(
                callInfo.label, isCallForwarded = false,
                isReconnecting = false
            )
        )
        updateMissedCount(sessionUiState.value)
    }

    /**
     * Builds the repository without resolving a called party or subscribing to events.
     */
    constructor() : super()

    /**
     * Resolves the called party from the label. A thread key and recipients can both be present,
     * and then both launched lookups may write calledPartyFlow. Whichever coroutine finishes last
     * sets the value. This constructor does not call initCallUi.
     */
    constructor(context: Context, callInfo: CallLabel) : super(context, callInfo) {
        callInfo as RecipientIdentity
        callInfo.key?.let { computeCalledPartyFromThread(it.toInt(), context) }
        callInfo.recipients?.let { recipients ->
            STWLoggerHelper.LOGGER.d(
                Pair.create("GroupCallRepositoryImp", "computeCalledPartyFromRecipient"),
                "VOIP", "size recipients = ${recipients.size}"
            )
            // With one recipient of type 2, the recipient is cast to STWRecipientSingle and
            // resolved by number. With one recipient of any other type, it is cast to
            // STWRecipientGroup and the call is marked as a group. Any other count, including an
            // empty list, marks the call as a group without setting a called party.
            if (recipients.size == 1) {
                if (recipients[0].type != 2) {
                    isGroupCallFlow.value = true
                    scope.launch {
                        val group = ContactDataProviderKt
                            .getGroupById(
                                context,
                                (recipients[0] as STWRecipientGroup).groupId
                            )
                        // Only an STWGroup result is published; any other result leaves
                        // calledPartyFlow as it was.
                        if (group is STWGroup) {
                            calledPartyFlow.value = group
                        }
                    }
                } else {
                    computeCalledPartyFromNumber(
                        context,
                        (recipients[0] as STWRecipientSingle).internationalNumber
                    )
                }
            } else {
                isGroupCallFlow.value = true
            }
        }
    }

    /**
     * Of the constructors here, only this one calls initCallUi. It resolves the called party from
     * the live call first, then starts participant loading and the event subscriptions.
     */
    constructor(context: Context, sessionId: String) : super(context, sessionId) {
        computeCalledPartyFromCall(context)
        initCallUi(context)
    }


    /**
     * Does nothing when there is no current call. A groupId marks the call as a group
     * synchronously, so the checks further down already see that flag. Prearranged or call-in
     * calls also fetch their group asynchronously. The contact shown for the called party comes
     * from the branch below.
     */
    open fun computeCalledPartyFromCall(context: Context) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("GroupCallRepositoryImp", "computeCalledPartyFromCall"),
            "VOIP", "start computeCalledPartyFromCall "
        )
        currentCall?.run {
            //check if group
            if (groupId != null) {
                isGroupCallFlow.value = true
            }
            //fetch group if prearranged group or if call in for groups
            if (isPrearrangedGroupCall || isCallIn) {
                // The id is read before launching, so the coroutine uses the value of this moment.
                // toLongOrNull turns a null or non-numeric id into null, which is passed on as is.
                val channelGroupId = groupIdForPrearrangedOrChannel
                scope.launch {
                    val group = ContactDataProviderKt.getGroupById(
                        context,
                        channelGroupId?.toLongOrNull()
                    )
                    if (group is STWGroup) {
                        calledPartyFlow.value = group
                    }
                }
            }
            //if call in
            if (!isSessionOutgoing) {
                // For an incoming session the caller is the party to show, so their identifier is
                // looked up as a contact.
                computeCalledPartyFromNumber(context, callerParticipant.identifier)
            } else if (!isGroupCallFlow.value) {
                // For an outgoing one-to-one call, the first VoIP participant is used when there
                // is one. Otherwise the label's first single recipient whose number differs from
                // the caller's identifier is used. For example, recipients [caller, B] resolve B.
                if (allVoipParticipants.isNotEmpty()) {
                    computeCalledPartyFromNumber(context, allVoipParticipants[0].identifier)
                }
                //retrieve label
                else {
                    (callInfo as RecipientIdentity?)?.recipients?.let {
                        if (it.isNotEmpty()) {
                            //in case called party not yet set
                            val recipient = it.firstOrNull { recipient ->
                                recipient is STWRecipientSingle && recipient.internationalNumber != callerParticipant.identifier
                            }
                            (recipient as? STWRecipientSingle)?.let { singleRecipient ->
                                computeCalledPartyFromNumber(
                                    context, singleRecipient.internationalNumber
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs the thread-based lookup in a coroutine, and computeCalledPartySuspend writes the
     * result.
     */
    internal fun computeCalledPartyFromThread(threadId: Int, context: Context) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("GroupCallRepositoryImp", "computeCalledPartyFromThread"),
            "VOIP", "threadId = $threadId"
        )
        scope.launch {
            computeCalledPartySuspend(context, threadId, this@GroupCallRepositoryImp)
        }
    }

    /**
     * Sets allParticipantsInvitedFlow only when the call reports a positive total. For example, 3
     * invited of 5 gives false, 5 of 5 or 6 of 5 gives true, and a total of 0 leaves the flag
     * unchanged. Without a current call the method returns at once.
     */
    internal fun computeInviteParticipant() {
        val currentCall = currentCall ?: return
        val invitedParticipantCount = currentCall.countParticipantInSession
        val allParticipantCount = currentCall.allParticipantsCount
        STWLoggerHelper.LOGGER.d(
            Pair.create("GroupCallRepositoryImp", "computeInviteParticipant"),
            "VOIP",
            "isLargeGroup: ${currentCall.isInLargeGroup}, invitedParticipantCount: $invitedParticipantCount, " +
                    "allParticipantCount: $allParticipantCount"
        )
        if (allParticipantCount > 0) {
            allParticipantsInvitedFlow.value = invitedParticipantCount >= allParticipantCount
        }
    }

    /**
     * Looks the number up asynchronously. A null result leaves the previous called party in place.
     */
    private fun computeCalledPartyFromNumber(context: Context, number: String) {
        scope.launch {
            val contact = STWContactApi.getContactByInternationalPhoneNumber(context, number)
            if (contact != null) {
                calledPartyFlow.value = contact
            }
        }
    }

    /**
     * Marks each invited participant of the call as PARTICIPANT_INVITED with its own type. This
     * overwrites any state already stored for that identifier. participantsFlow is not refreshed
     * here.
     */
    open fun loadInvitedParticipants() {
        currentCall?.invitedVoipParticipants?.forEach {
            participantsByNumber[it.identifier] =
                Pair.create(ParticipantState.PARTICIPANT_INVITED, it.type)
        }
    }

    /**
     * Sends only phoneNumbers, each wrapped as an STWRecipientSingle, with recording off and video
     * as requested. Without a session id it publishes CallError 33 at once and makes no API call.
     * After a successful invite, the invited-all flag is recomputed.
     */
    fun inviteParticipants(
        context: Context, contacts: ArrayList<STWContact>, phoneNumbers: ArrayList<String>,
        extraData: String, callWithVideo: Boolean
    ) {
        // The local copy lets the null check smart-cast, and the coroutine captures the id read at
        // this point.
        val sessionId = sessionId
        if (sessionId != null) {
            val participants = phoneNumbers.map { STWRecipientSingle(it, null) }
            scope.launch {
                val status = ApiStatusHandler.getCallApi()
                    .inviteParticipantsSuspend(
                        context = context,
                        sessionId = sessionId,
                        participants = participants,
                        userData = extraData,
                        withRecording = false,
                        withVideo = callWithVideo
                    )
                STWLoggerHelper.LOGGER.d(
                    Pair.create("GroupCallRepositoryImp", "inviteParticipant"),
                    "VOIP",
                    "invite participants status: $status"
                )
                // The error is rewrapped as ApiResult.Error<Nothing> carrying the same CallError.
                if (status is ApiResult.Error) {
                    inviteResultFlow.value = ApiResult.Error<Nothing>(status.error)
                } else {
                    computeInviteParticipant()
                }
            }
        } else {
            inviteResultFlow.value = ApiResult.Error<Nothing>(CallError(33, ""))
        }
    }

    /**
     * Invites are refused for a closed or inactive conversation, for subtypes 1, 2 or 7, or when
     * the user is not admin. Otherwise they are allowed unless the current call is an STWPTTCall
     * with isGroupDenyTransmission set. For example, an active admin conversation of subtype 3 in
     * a non-PTT call allows invites.
     */
    override fun bindConversation(conversation: STWConversation) {
        if (conversation.isClosed || !conversation.isActive
            || conversation.conversationSubType == 2
            || conversation.conversationSubType == 7
            || conversation.conversationSubType == 1
            || !conversation.iAmAdmin
        ) {
            STWLoggerHelper.LOGGER.d(
                Pair.create("GroupCallRepositoryImp", "computeInviteAllowedFlow"),
                "VOIP", "conversation not allowed to invite new participants : " +
                        "isClosed = ${conversation.isClosed} , isActive = ${conversation.isActive} , " +
                        "conversationSubType = ${conversation.conversationSubType} , iAmAdmin " +
                        "= ${conversation.iAmAdmin}"
            )
            inviteAllowedFlow.value = false
        } else {
            val currentCall = currentCall
            if (currentCall != null && currentCall is STWPTTCall && (currentCall as STWPTTCall).isGroupDenyTransmission) {
                inviteAllowedFlow.value = false
            } else {
                inviteAllowedFlow.value = true
            }
        }
    }

    /**
     * The default implementation only logs the event; subclasses override it to act on session
     * updates.
     */
    open fun onSessionUpdated(sessionUpdatedEvent: SessionUpdatedEvent) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("GroupCallRepositoryImp", "onSessionUpdatedEvent"),
            "VOIP", "eventType: $sessionUpdatedEvent"
        )
    }

    /**
     * Builds participantsFlow from the given numbers. Numbers missing from participantsByNumber
     * are dropped, and the output follows the input order, not the sorted key. For example, [+2,
     * +1] gives the key "+1,+2", so a later call with [+1, +2] is skipped. An empty input
     * publishes an empty list every time, because the empty key never counts as a match.
     */
    fun refreshParticipantsFlow(phoneNumbers: List<String>) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("GroupCallRepositoryImp", "refreshParticipantsFlow"),
            "VOIP", "phoneNumbers : $phoneNumbers"
        )
        val currentCall = currentCall
        if (currentCall != null && currentCall.isInLargeGroup) {
            STWLoggerHelper.LOGGER.d(
                Pair.create("GroupCallRepositoryImp", "refreshParticipantsFlow"),
                "VOIP", "a large group so no need for updates, mapParticipant: $participantsByNumber"
            )
            // Large groups keep no per-number list. The flow is emptied and lastPhoneNumbers is
            // left untouched.
            if (participantsFlow.value.isNotEmpty()) {
                participantsFlow.value = emptyList()
            }
            return
        }
        // sorted so that the same set of numbers always gives the same key
        val newRecipients = TextUtils.join(",", TreeSet(phoneNumbers))
        STWLoggerHelper.LOGGER.d(
            Pair.create("GroupCallRepositoryImp", "refreshParticipantsFlow"),
            "VOIP", "recipientOrderedList = $lastPhoneNumbers, newRecipients = \$$newRecipients"
        )
        if (!lastPhoneNumbers.isNullOrEmpty() && newRecipients == lastPhoneNumbers) {
            STWLoggerHelper.LOGGER.d(
                Pair.create("GroupCallRepositoryImp", "refreshParticipantsFlow"),
                "VOIP", "no need to refresh the participant list, $lastPhoneNumbers"
            )
        } else {
            // The key is stored before the asynchronous lookup finishes, so a repeated call with
            // the same set during the lookup is skipped.
            lastPhoneNumbers = newRecipients
            if (newRecipients.isEmpty()) {
                participantsFlow.value = ArrayList()
                return
            }
            // Contact lookups use MainApplication.context rather than a caller-supplied context.
            // The whole list is replaced in one assignment once every number is processed.
            scope.launch {
                participantsFlow.value = phoneNumbers.mapNotNull { number ->
                    updateParticipantContact(
                        this@GroupCallRepositoryImp, number,
                        STWContactApi.getContactByInternationalPhoneNumber(MainApplication.context, number)
                    )
                }
            }
        }
    }

    override fun initCallUi(context: Context) {
        // Loads the initial participants asynchronously, in parallel with the subscriptions set up
        // below.
        scope.launch { initializeParticipantsSuspend(this@GroupCallRepositoryImp) }

        // Participant state events are kept only when their session id equals this repository's
        // sessionId at the time of the event. Each kept event is handled in a newly launched
        // coroutine. The returned subscriptions are collected in subscriptions.
        subscriptions.add(
            STWCallApi.subscribeFor(
                arrayOf(
                    "voip.voipParticipant.state_joined", "voip.voipParticipant.state_connected",
                    "voip.voipParticipant.state_left", "voip.voipParticipant.state_onhold",
                    "voip.voipParticipant.state_reached", "voip.voipParticipant.state_refused",
                    "voip.voipParticipant.state_resumed", "voip.voipParticipant.state_reconnecting",
                    "voip.voipParticipant.state_invited"
                ),
                { event -> (event as? VoipSessionEvents)?.sessionId == sessionId }
            ) { event ->
                scope.launch { participantEventCoroutine(event, context) }
            }
        )
        // The flag is seeded from the call before the change subscription is added; each
        // large-group change then sets it from the event (and clears the list when it turns true).
        isLargeGroupFlow.update { currentCall?.isInLargeGroup == true }
        subscriptions.add(
            STWCallApi.subscribeFor(
                arrayOf("voip.session.large_group_changed", "voip.session.emergency_changed", "voip.session.deny_to_transmit_changed"),
                { event -> (event as? VoipSessionEvents)?.sessionId == sessionId }
            ) { event ->
                // The session updated events (SessionUpdatedEventType) go through sessionUpdatedEventCoroutine,
                // which also hands them to onSessionUpdated (ChannelRepository's emergency).
                scope.launch { sessionUpdatedEventCoroutine(event) }
            }
        )
        // fetchConversationSuspend receives the launched coroutine's own scope along with the
        // context.
        scope.launch {
            fetchConversationSuspend(this@GroupCallRepositoryImp, context, this)
        }

        // Starts combineCallFlowsSuspend in its own coroutine, alongside the other launched work.
        scope.launch {
            combineCallFlowsSuspend(this@GroupCallRepositoryImp)
        }

        // Computes the invited-all flag at once only for prearranged group calls outside large
        // groups; other calls get it after invites.
        currentCall?.takeIf {
            !it.isInLargeGroup && it.isPrearrangedGroupCall
        }?.let {
            computeInviteParticipant()
        }
    }

    /**
     * Asks the call for a fresh participant list and returns the participants whose state key is
     * in participantGroupSearch. The subscription is made before the request is sent, so a fast
     * reply cannot be missed. If the request is not sent, the subscription is disposed and null is
     * returned. Otherwise the method waits without a time limit until the event arrives or the
     * caller is cancelled.
     */
    suspend fun requestParticipantsByStateForLargeCall(
        call: STWVCall, participantGroupSearch: IntArray,
        filterParticipantsFromInterAS: Boolean
    ): ApiResult<List<VoipParticipant>>? {
        STWLoggerHelper.LOGGER.d(
            Pair.create("GroupCallRepositoryImp", "requestParticipantsByStateForLargeCall"),
            "VOIP", "filterParticipantsFromInterAS = $filterParticipantsFromInterAS"
        )
        val deferred = CompletableDeferred<ApiResult<List<VoipParticipant>>>()
        val updateSubscription = STWCallApi.subscribeForSingle(
            "voip.participantList.updated",
            { event -> (event as? VoipSessionEvents)?.sessionId == sessionId }
        ) {
            // Only the participants of the requested states are handed back.
            deferred.complete(
                ApiResult.Success(
                    (it as ParticipantListUpdated).participantMap
                        .filterKeys { state -> state in participantGroupSearch }.values.flatten()
                )
            )
        }

        // On cancellation the subscription is disposed before the exception is rethrown, so
        // cancellation still propagates to the caller.
        return if (call.requestParticipantListUpdate()) {
            STWLoggerHelper.LOGGER.d(
                Pair.create("GroupCallRepositoryImp", "requestParticipantsByStateForLargeCall"),
                "VOIP", "requestParticipantListUpdate sent"
            )
            try {
                deferred.await()
            } catch (e: CancellationException) {
                updateSubscription.dispose()
                throw e
            }
        } else {
            updateSubscription.dispose()
            STWLoggerHelper.LOGGER.i(
                Pair.create("GroupCallRepositoryImp", "requestParticipantsByStateForLargeCall"),
                "VOIP", "failed to requestParticipantListUpdate"
            )
            null
        }
    }

    /**
     * Replaces the whole list directly, bypassing participantsByNumber and the lastPhoneNumbers
     * key used by refreshParticipantsFlow.
     */
    fun updateTalkingParticipant(talkingParticipants: List<UiParticipant>) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("GroupCallRepositoryImp", "updateTalkingParticipant"),
            "VOIP", "participant list : $talkingParticipants,"
        )
        participantsFlow.value = talkingParticipants
    }

    /**
     * The participant of this phone number prepared again with the given contact, or null when the
     * number is not a participant.
     */
    suspend fun updateParticipantContact(phone: String, contact: STWSingleContact?): UiParticipant? =
        updateParticipantContact(this, phone, contact)

    /**
     * Helpers that take the repository as an explicit argument, so participant event handling can
     * run outside an instance method.
     */
    companion object {

        // Maps a participant event onto participantsByNumber and then onto participantsFlow. The
        // type comes from the stored entry, else from the call, else 4. Joined, connected and
        // resumed become ATTENDING, invited becomes INVITED, and onhold and reconnecting map to
        // their own states. Refused or left removes the entry and rebuilds the list from the
        // remaining numbers. Unknown events change nothing.
        internal fun updateParticipantsWithParticipantEvent(
            participantsRepository: GroupCallRepositoryImp, eventName: String, participantId: String
        ) {
            STWLoggerHelper.LOGGER.d(
                Pair.create("GroupCallRepositoryImp", "updateParticipantsWithParticipantEvent"),
                "VOIP",
                "mapParticipant: ${participantsRepository.participantsByNumber}, eventType: $eventName"
            )
            var participantType: ParticipantState? = null
            val callParticipantType = participantsRepository.participantsByNumber[participantId]?.second
                ?: participantsRepository.currentCall?.getParticipantType(participantId) ?: 4

            when (eventName) {
                "voip.voipParticipant.state_joined" -> {
                    participantType = ParticipantState.PARTICIPANT_ATTENDING
                    participantsRepository.participantsByNumber[participantId] =
                        Pair.create(ParticipantState.PARTICIPANT_ATTENDING, callParticipantType)
                }
                "voip.voipParticipant.state_connected" -> {
                    participantType = ParticipantState.PARTICIPANT_ATTENDING
                    participantsRepository.participantsByNumber[participantId] =
                        Pair.create(ParticipantState.PARTICIPANT_ATTENDING, callParticipantType)
                }
                "voip.voipParticipant.state_invited" -> {
                    participantType = ParticipantState.PARTICIPANT_INVITED
                    participantsRepository.participantsByNumber[participantId] =
                        Pair.create(ParticipantState.PARTICIPANT_INVITED, callParticipantType)
                }
                "voip.voipParticipant.state_onhold" -> {
                    participantType = ParticipantState.PARTICIPANT_ON_HOLD
                    participantsRepository.participantsByNumber[participantId] =
                        Pair.create(ParticipantState.PARTICIPANT_ON_HOLD, callParticipantType)
                }
                "voip.voipParticipant.state_resumed" -> {
                    participantType = ParticipantState.PARTICIPANT_ATTENDING
                    participantsRepository.participantsByNumber[participantId] =
                        Pair.create(ParticipantState.PARTICIPANT_ATTENDING, callParticipantType)
                }
                "voip.voipParticipant.state_reconnecting" -> {
                    participantType = ParticipantState.PARTICIPANT_RECONNECTING
                    participantsRepository.participantsByNumber[participantId] =
                        Pair.create(ParticipantState.PARTICIPANT_RECONNECTING, callParticipantType)
                }
                "voip.voipParticipant.state_refused",
                "voip.voipParticipant.state_left" -> {
                    participantsRepository.participantsByNumber.remove(participantId)
                    // Passes the remaining identifiers in map iteration order.
                    // refreshParticipantsFlow sorts them for its key, so the order does not affect
                    // the skip check. For example, going from {+1, +2} to {+1} changes the key and
                    // rebuilds the list.
                    participantsRepository.refreshParticipantsFlow(participantsRepository.participantsByNumber.run {
                         mutableListOf<String>().also { list ->
                            for (entry in entries) {
                                list.add(entry.key)
                            }
                        }
                    })
                }
            }
            // The map is updated synchronously before this launch, so updateParticipantsFlow finds
            // the entry. Refused and left events leave participantType null and launch nothing.
            participantType?.run {
                participantsRepository.scope.launch {
                    updateParticipantsFlow(
                        this@run, participantsRepository,
                        callParticipantType, participantId
                    )
                }
            }
        }

        // Dials through a new Main-dispatcher scope that is not tied to the repository scope, so
        // the launch is not cancelled with it.
        fun startCallForNumber(context: Context, phoneNumber: String) {
            CoroutineScope(Dispatchers.Main).launch {
                // The fallback number goes to the system cellular call screen (IntentUtil2.dialPhone).
                app.util.IntentUtil2.dialPhone(context, phoneNumber)
            }
        }

        // Tries the participant's own non-empty displayName, then the contact of the matching
        // entry in participantsFlow, then a contact lookup by number. It returns "" when none
        // gives a name. A matching UI contact with a null name also returns "" without any lookup.
        internal suspend fun resolveDisplayName(participantsRepository: GroupCallRepositoryImp, voipParticipant: VoipParticipant): String {
            val number = voipParticipant.identifier
            val displayName = voipParticipant.displayName

            if (!displayName.isNullOrEmpty()) {
                return displayName
            }

            participantsRepository.participantsFlow.value.firstOrNull {
                it.identifier == number
            }?.stwContact?.let {
                return it.displayName ?: ""
            }

            return STWContactApi.getContactByInternationalPhoneNumber(
                MainApplication.context,
                number
            )?.displayName ?: ""
        }

        // The contact lookup result is kept only when it is an STWContact, and null otherwise.
        // prepareParticipant runs even in large groups, before the large-group check returns. The
        // update block is retried atomically, so the membership check and the replace-or-append
        // always see the same list.
        internal suspend fun updateParticipantsFlow(
            participantType: ParticipantState, participantsRepository: GroupCallRepositoryImp,
            callParticipantType: Int, participantId: String
        ) {
            val display = STWContactApi.getContactByInternationalPhoneNumber(MainApplication.context, participantId)
            val contactUi = if (display is STWContact) display else null
            // The prepared participant replaces the entry with the same identifier in the UI
            // list, or is appended to it. Large groups keep no per-number list.
            val prepared = participantsRepository.prepareParticipant(
                UiParticipant(participantId,
                contactUi, participantType, callParticipantType, null, null, null, null, null)
            )
            if (participantsRepository.currentCall?.isInLargeGroup == true) return
            participantsRepository.participantsFlow.update { list ->
                // A participant who left while being prepared is not put back.
                if (!participantsRepository.participantsByNumber.containsKey(participantId)) {
                    list
                } else if (list.any { it.identifier == participantId }) {
                    list.map { if (it.identifier == participantId) prepared else it }
                } else {
                    list + prepared
                }
            }
        }

        // Returns null when the number is not in participantsByNumber. Otherwise it prepares a
        // participant with the given contact and the state and type stored in the map.
        private suspend fun updateParticipantContact(participantsRepository: GroupCallRepositoryImp,
                                                     participantId: String, display: STWSingleContact?): UiParticipant? {
            val entry = participantsRepository.participantsByNumber[participantId] ?: return null

            return participantsRepository.prepareParticipant(
                UiParticipant(
                    participantId,
                    display,
                    entry.first,
                    entry.second,
                    null, null, null, null, null
                )
            )
        }
    }

}
