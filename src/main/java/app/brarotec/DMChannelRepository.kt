/*
 * Keeps the state of a push-to-talk channel call for its screen. It extends the group-call
 * repository, binds to the current call as a floor-control channel, and publishes push button,
 * talker, replay, recording and queue-mode values through state flows. initEvents runs from the
 * constructor and again from initMedia. It casts the current call, launches the helpers that watch
 * the channel, floor, emergency and features on the inherited scope, and registers event
 * subscriptions whose listeners are given this repository. getPttUiEvent and handleFloorEvent turn
 * floor statuses and events into UI signals and the talking-participant list. requestCallInfo
 * starts or joins the call a topic selects, and requestFloor, releaseFloor and queueFloorForCall
 * drive the floor.
 */
package app.brarotec

import android.content.Context
import android.util.Pair
import app.callstate.CallLabel
import app.callstate.FloorGrantedPttState
import app.callstate.FloorIdlePttState
import app.callstate.FloorTakenPttState
import app.callstate.Muted
import app.callstate.Signal
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model.STWVoipChannel
import app.callstate.Unmuted
import app.config7.AppConfig
import app.ptt3.ListeningState
import app.ptt3.OffState
import app.ptt3.OnState
import app.ptt3.PttCallInfo
import app.ptt3.PttInstantReplayState
import app.ptt3.PttQueueState
import app.ptt3.PttTopic
import app.ptt3.PttState
import app.util.DateUtils2
import app.voip.onetoone.CallStateRepository
import app.voip.onetoone.GroupCallRepositoryImp
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.call.error.CallError
import com.dormeren.smartms.lib.core.api_ktx.call.events.FloorControlStatus
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.emergency.STWEmergencyApi
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.network.voip.FloorControlChannel as STWDMChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import preferences.PreferenceHelper
import ptt.queuing.PttQueuingManager
import viewholders.ParticipantState
import viewholders.UiParticipant

/**
 * The constructor already runs initEvents, so the channel binds to whatever call the parent holds
 * at construction; if it holds none, dmChannel stays null and the binding only logs.
 */
class DMChannelRepository(
    context: Context,
    sessionId: String
) : GroupCallRepositoryImp(context, sessionId) {

    /**
     * Set by initEvents from the channel's session id with the "group:" prefix removed, so
     * "group:42" gives 42; it stays null when there is no channel or session id.
     */
    var groupId: Long? = null
    /**
     * The current call cast to a floor-control channel by initEvents. When it is null, floor
     * requests and releases made through it are skipped, and getPttUiEvent falls back to its
     * no-owner branches.
     */
    var dmChannel: STWDMChannel? = null

    var pendingFloorRequest: Boolean = false
    var pendingSessionId: String? = null

    val _sessionState = MutableStateFlow<String?>(null)
    @JvmField
    val sessionState = _sessionState.asStateFlow()

    val _ready = MutableStateFlow(false)
    val ready = _ready.asStateFlow()

    val booleanState = MutableStateFlow(false)

    /**
     * Starts at On. initEvents sets Off when this call's session id equals the queuing manager's
     * current session, and On otherwise; callMode exposes it.
     */
    val _ptt_call_mode = MutableStateFlow<PttQueueState>(OnState.INSTANCE)

    /**
     * Starts at state 6 until initEvents resolves the channel's own state through
     * resolvePushButtonState; a stopped session later forces state 8.
     */
    val _pushButtonState = MutableStateFlow<PttState>(PttState(6))
    @JvmField
    val pushButtonState: StateFlow<PttState> = _pushButtonState.asStateFlow()

    /**
     * Reset to false by initEvents. While it is true, resolvePushButtonState returns state 8 and
     * getPttUiEvent shows the floor owner for status 8.
     */
    val _replayEnabled = MutableStateFlow(false)
    val replayEnabled: StateFlow<Boolean> = _replayEnabled

    val _contactState = MutableStateFlow<STWVoipChannel?>(null)
    @JvmField
    val contactState = _contactState.asStateFlow()

    val _participantCount = MutableStateFlow(0)
    @JvmField
    val participantCount = _participantCount.asStateFlow()

    @JvmField
    val callMode = _ptt_call_mode.asStateFlow()

    /**
     * Written only by updateInstantReplay. The first flag is whether replay is both allowed and
     * enabled, and the second is whether the channel has any recorded bursts.
     */
    val _recordingState = MutableStateFlow<PttInstantReplayState>(
        PttInstantReplayState(false, false)
    )
    @JvmField
    val recordingState = _recordingState.asStateFlow()

    val _callUiState = MutableStateFlow<Signal>(Muted.INSTANCE)

    /**
     * Rebuilt by initEvents with all flags false and the priority read from settings.
     * getPttUiEvent reads its priority for the idle and granted states.
     */
    var floorConfig: PttCallInfo = PttCallInfo(false, false, false)

    /**
     * Added to the channel's floor-granted timer observers in initEvents; it is built here, so the
     * null check there always passes.
     */
    val audioListener: FloorProgressObserver? = FloorProgressObserver(this)

    /** The channel call's audio capture level, as the call reports it (AudioCaptureObserver). */
    @JvmField
    val mediaVolume = MutableStateFlow(0)

    var lastFloorTimestamp: Long = -1L

    /** The walkie-talkie settings the call screen follows (whether the talker's photo is shown). */
    val settings = PttSettings(context)

    /**
     * Binds to the call as soon as the object exists; initMedia repeats the same binding later.
     */
    init {
        val sessionState = MutableStateFlow("")

        initEvents(context)
    }

    /******************** MEDIA  *************************************************************/

    override fun initMedia(context: Context) {
        // Media setup rebinds through initEvents, which adds its subscriptions and launches its
        // coroutines again each time it runs.
        initEvents(context)
    }

    override fun onSessionEvent(
        context: Context,
        eventType: String
    ) {
        // The parent handles every session event first. Only a stopped session is handled here,
        // and it forces the push button to state 8 whatever the floor holds.
        super.onSessionEvent(context, eventType)
        when (eventType) {
            "voip.session.state_stopped" -> {
                val newState = PttState(8)
                _pushButtonState.value = newState
            }
        }
    }

    /******************** UID PUSH BUTTON LOGIC ********************/

    fun resolvePushButtonState(state: Int, context: Context): PttState {
        // Checks run top-down, so the first match wins. No call gives 5. A replay, a reconnecting
        // or held call, or an incoming call with status 1 gives 8. Raw 3 gives a listening state
        // or 1, raw 8 gives 1, and anything else passes through. For example, a reconnecting call
        // with raw 3 gives 8, not a listening state.
        val call = currentCall
        return when {
            call == null -> {
                PttState(5)
            }
            replayEnabled.value ||
                call.isReconnecting ||
                call.isSessionOnHold ||
                (!call.isSessionOutgoing && call.callStatus == 1) -> {
                PttState(8)
            }

            state == 3 -> {
                // Queueing needs a bound channel and the setting switched on; a missing key reads
                // as false. With queueing off, raw 3 maps to PttState(1).
                val queuingEnabled = dmChannel != null &&
                    PreferenceHelper.getPreferences(context).getBoolean("setting_walkie_talkie_queueing", false)
                if (queuingEnabled)
                    ListeningState(true)
                else
                    PttState(1)
            }
            state == 8 -> {
                PttState(1)
            }
            else -> {
                PttState(state)
            }
        }
    }

    /**
     * Maps a floor-control status to the signal the screen shows: 1 idle, 2 granted, 3 taken, 4
     * revoked and 8 replay. Any other value gives null. The function suspends because contact
     * lookups may fetch.
     */
    suspend fun getPttUiEvent(
        context: Context,
        floorControlStatus: Int
    ): Signal? {
        STWLoggerHelper.LOGGER.d(
            Pair.create("DMChannelRepository", "getPttUIEventFromFloorControlStatus"),
            "VOIP_PTT",
            "floorStatus: $floorControlStatus"
        )

        return when (floorControlStatus) {
            // Idle while the channel still reports someone talking is shown as taken. The talker
            // is the floor owner when known, otherwise a fixed string resource when we are not the
            // talker, and otherwise null.
            1 -> {
                // Floor idle: no one has the floor

                if (dmChannel?.isPocTalking == true) {
                    val floorOwner = dmChannel?.floorOwnerParticipant
                    if (floorOwner != null) {
                        val talker = floorOwner.identifier
                        return FloorTakenPttState(
                            talker,
                            getContactForParticipant(context, floorOwner.identifier),
                            false
                        )
                    }
                    // With no known owner, the talker's name is the fixed string resource with no
                    // contact. If we are the talker, no signal is returned.
                    if (dmChannel?.iAmTalking() == false) {
                        return FloorTakenPttState(
                            context.getString(2132019267),
                            null,
                            false
                        )
                    }
                    return null
                }

                // Display the last talking user if there's any
                val isEmergency = floorConfig.isEmergency
                STWLoggerHelper.LOGGER.d(
                    Pair.create("DMChannelRepository", "getPttUIEventFromFloorControlStatus"),
                    "VOIP_PTT",
                    "isEmergency: $isEmergency"
                )

                val callPriority = floorConfig.priority

                // The talker, contact and timestamp all come from the channel's previous-owner
                // pair, and each is null when the channel or the pair is missing.
                val talker = dmChannel?.previousFloorOwnerParticipantAndTimeStamp?.first?.identifier

                val contact = dmChannel?.previousFloorOwnerParticipantAndTimeStamp?.first?.identifier?.let {
                    getContactForParticipant(context, it)
                }

                val currentTimestamp = dmChannel?.previousFloorOwnerParticipantAndTimeStamp?.second

                // Tells whether the last talker is this account, by comparing the account's phone
                // number with the previous owner's identifier.
                val isTargeted =
                    STWAccountManager.getInstance()
                        .getAccountPhoneNumber(context) ==
                        dmChannel?.previousFloorOwnerParticipantAndTimeStamp?.first?.identifier

                FloorIdlePttState(
                    false,
                    false,
                    callPriority,
                    talker,
                    contact,
                    currentTimestamp,
                    isTargeted
                )
            }

            // Granted to us: the priority passed is the one initEvents read from the action-mode
            // setting.
            2 -> {
                // Floor granted: the right to speak was granted to us

                FloorGrantedPttState(
                    false,
                    floorConfig.priority
                )
            }

            4 -> {
                // Floor revoked: the right to speak has been revoked

                Unmuted.INSTANCE
            }

            // Uses the same owner lookup as the idle-but-talking case but skips the iAmTalking
            // check. With no known owner, the fixed string resource is always used as the name.
            3 -> {
                // Floor taken: update the UI to show the speaker using the floor
                val floorOwner = dmChannel?.floorOwnerParticipant
                if (floorOwner != null) {
                    val talker = floorOwner.identifier
                    return FloorTakenPttState(
                        talker,
                        getContactForParticipant(context, floorOwner.identifier),
                        false
                    )
                }
                FloorTakenPttState(
                    context.getString(2132019267),
                    null,
                    false
                )
            }

            // Only while replay is on does this show the current floor owner. Replay off or no
            // owner gives null.
            8 -> {
                // Floor replay: shown only while replay is enabled
                if (_replayEnabled.value) {
                    val floorOwner = dmChannel?.floorOwnerParticipant ?: return null
                    val talker = floorOwner.identifier
                    return FloorTakenPttState(
                        talker,
                        getContactForParticipant(context, floorOwner.identifier),
                        false
                    )
                }
                null
            }

            else -> {
                null
            }
        }
    }

    /**
     * Recomputes the recording state. Replay counts as usable only when the feature is both
     * allowed and enabled. Bursts count as available only when the last-burst list is non-empty,
     * and a missing channel or session id gives a null list, which counts as none. For example,
     * allowed but disabled with three bursts gives (false, true).
     */
    suspend fun updateInstantReplay(context: Context) {
        val feature = STWCallApi.isInstantReplayFeatureAllowed(context)
        val settings = STWCallApi.isInstantReplayFeatureEnabled(context)
        val bursts = dmChannel?.sessionID?.let {
            STWCallApi.getLastBursts(context,
                it
            )
        }
        val state = PttInstantReplayState(
            feature && settings,
            !bursts.isNullOrEmpty()
        )

        _recordingState.value = state
    }

    /**
     * Rebuilds the one-entry talking list on floor taken or granted events and ignores every other
     * type. Each entry carries the talker's contact, participant type, per-user priority and the
     * organization's maximum priority level, which is read on the IO dispatcher.
     */
    suspend fun handleFloorEvent(
        context: Context,
        event: STWEvent
    ) {
        when (event.type) {
            "voip.ptt.floor.taken" -> {
                val list = mutableListOf<UiParticipant>()
                // A taken event is expected to be the floor-control taken class. Any other class
                // fails this cast with ClassCastException.
                val floorTaken = event as FloorControlStatus.FloorTaken

                val talkingParticipant = floorTaken.talkingParticipant
                // A talker with an empty identifier and type 4 is logged and dropped, so
                // updateTalkingParticipant is not called and the previous list stands.
                if (talkingParticipant.identifier.isEmpty() && talkingParticipant.type == 4) {
                    // Floor taken event from an unknown user
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("DMChannelRepository", "updateParticipantForLargeGroup"),
                        "VOIP_PTT",
                        "floorTaken by unknown user"
                    )
                    return

                }

                // The cast to a nullable channel gives null when there is no current call, and the
                // event is then dropped.
                val dmCall = currentCall as STWDMChannel? ?: return

                val owner = talkingParticipant.identifier
                val contact = getContactForParticipant(context, owner)
                val ownerType = dmCall.getParticipantType(owner)
                val ownerPriority = dmCall.wtPrioritiesMap?.get(owner)
                val limitEmergency: Long = withContext(Dispatchers.IO) {
                    STWCallApi.getOrganizationPriorityMaxLevels(context)
                }

                list.add(UiParticipant(
                    owner,
                    contact,
                    ParticipantState.PARTICIPANT_ATTENDING,
                    ownerType,
                    ownerPriority,
                    limitEmergency,
                    true,
                    null,
                    false)
                )

                updateTalkingParticipant(list)
            }

            "voip.ptt.floor.granted" -> {
                val list = mutableListOf<UiParticipant>()
                // Current call must be DMChannel
                val dmCall = currentCall as STWDMChannel? ?: return
                // For a granted event the talker is this account. If its number is null, no entry
                // is added, but updateTalkingParticipant is still called with the empty list.
                val floorOwner = STWAccountManager.getInstance().getAccountPhoneNumber(context)
                // The floor owner is the current user
                // We need current user contact and it's participantType
                if (floorOwner != null) {
                    val contact = getContactForParticipant(context, floorOwner)
                    val ownerType = dmCall.getParticipantType(floorOwner)
                    val ownerPriority = dmCall.wtPrioritiesMap?.get(floorOwner)
                    val limitEmergency: Long = withContext(Dispatchers.IO) {
                        STWCallApi.getOrganizationPriorityMaxLevels(context)
                    }

                    list.add(
                        UiParticipant(
                            floorOwner,
                            contact,
                            ParticipantState.PARTICIPANT_ATTENDING,
                            ownerType,
                            ownerPriority,
                            limitEmergency,
                            true,
                            null,
                            false)
                    )
                }

                STWLoggerHelper.LOGGER.d(
                    Pair.create("DMChannelRepository", "updateParticipantForLargeGroup"),
                    "VOIP_PTT",
                    "floorGranted, $list, floorOwner: $floorOwner"
                )

                updateTalkingParticipant(list)

            }
        }
    }

    /**
     * Chooses how to start or join in a fixed order: emergency first, then a topic with a key,
     * then a recipient list. The label must be a PttTopic, and any other type fails the cast.
     */
    override suspend fun requestCallInfo(context: Context, info: CallLabel): ApiResult<STWVCall> {

        val callInfo = info as PttTopic
        val recipients = callInfo.recipients

        // Emergency priority 1 starts a plain emergency call, and priority 2 starts one that also
        // reaches the recipients, using an empty list when there are none. A null priority, or any
        // other value, returns an error with no payload.
        if (callInfo.emergency) { // PX call
            val priority = callInfo.priority
            return when {
                priority == null -> ApiResult.Error(null)
                priority == 1 -> STWEmergencyApi.startEmergencyCall(
                    MainApplication.context.getString(R.string.emergency_call),
                    callInfo.dispatch,
                    callInfo.type,
                    CallEventListener(this, context, 0)
                )
                priority == 2 -> STWEmergencyApi.startEmergencyCallWithAdditionalRecipients(
                    recipients ?: emptyList(),
                    MainApplication.context.getString(R.string.emergency_call),
                    callInfo.dispatch,
                    callInfo.type,
                    CallEventListener(this, context, 4)
                )
                else -> ApiResult.Error(null)
            }
        }

        // Broadcast & CDG call
        callInfo.key?.let { targetId ->
            return when {
                (callInfo.broadcast) ->
                    if (callInfo.prearranged ) {
                        // With a key, a broadcast topic joins the call, as a broadcast call when
                        // prearranged and as a PTT call otherwise; a non-broadcast topic starts a
                        // PTT call to the key. The return inside let leaves the function, so
                        // recipients are ignored.
                        STWCallApi.joinBroadcastCall(context, targetId)
                    } else {
                        STWCallApi.joinPTTCall(context, targetId)
                    }

                else -> STWCallApi.startPTTCall(
                    context,
                    targetId,
                    callInfo.queuing,
                    callInfo.dispatch,
                    callInfo.type,
                )
            }
        }

        // With no key, a PTT call starts to the recipients under the topic's label. A null result
        // becomes error code 1, and missing recipients give error code 18.
        return if (recipients != null) {
            STWCallApi.startPTTCall(
                context,
                recipients,
                callInfo.label,
                callInfo.queuing,
                callInfo.dispatch,
                callInfo.type,
            ) ?: ApiResult.Error(CallError(1, ""))

        } else {
            ApiResult.Error(CallError(18, ""))
        }
    }

    /******************** SDK CALL CONTROL  *************************/

    fun requestFloor(onSuccess: () -> Unit) {

        // Before asking for the floor, every channel call where we are talking or waiting in
        // pending mode is told to release. This loop covers all channel calls, this one included,
        // and runs even when dmChannel is null.
        val calls = STWCallApi.getAllDMChannelCalls()
        for (subCall in calls) {
            if (subCall.iAmTalking() || subCall.isPendingMode) {
                // Releasing last floor
                subCall.releaseFloor(ReleasePreviousFloorCallback())
            }
        }

        // The channel becomes the call manager's active call before the media burst request, and
        // onSuccess is handed to the request callback. The returned result is only logged.
        dmChannel?.let { call ->

            STWCallManager.getInstance().activeCall = call

            val result = call.requestMediaBurst(RequestFloorCallback(onSuccess))

            STWLoggerHelper.LOGGER.d(
                Pair.create("DMChannelRepository", "handleRequestFloor"),
                "VOIP_PTT",
                "requestMediaBurst with result =  $result"
            )
        }

    }


    fun releaseFloor() {
        dmChannel?.releaseFloor(ReleaseFloorCallback())
    }

    /**
     * Uses currentCall rather than dmChannel, so the queuing manager gets the session id of
     * whatever call is current; with no call, nothing is queued.
     */
    fun queueFloorForCall() {
        currentCall?.let { call ->
            val pendingSessionId = call.sessionIdentifier

            PttQueuingManager.handleFloorQueuing(pendingSessionId)
        }
    }

    /**
     * Looks first in the inherited participant flow for a matching identifier and reuses its
     * contact. If there is no match, or the match has no contact, it fetches through
     * CallStateRepository, whose result may be null.
     */
    suspend fun getContactForParticipant(
        context: Context,
        participant: String
    ): STWSingleContact? {
        val p: UiParticipant? = participantsFlow.value.firstOrNull { it.identifier == participant }
        if (p != null && p.stwContact != null) {
            return p.stwContact
        }
        val contactProvider = CallStateRepository
        return contactProvider.fetchCall(context, participant)
    }

    // Media flags: 4 = video source, 2 = audio source (no instance state: callers use them statically)
    companion object {
    /**
     * Needs both bits, so 6 gives true, while 4 alone or 2 alone gives false.
     */
    @JvmStatic
    fun hasVideoAndAudioFlags(flags: Int): Boolean {
        return (flags and 4) != 0 && (flags and 2) != 0
    }

    @JvmStatic
    fun hasOnlyVideoFlag(flags: Int): Boolean {
        return (flags and 4) != 0 && (flags and 2) == 0
    }

    @JvmStatic
    fun hasOnlyAudioFlag(flags: Int): Boolean {
        // Audio bit without video: 2 gives true, and 6 gives false.
        return (flags and 4) == 0 && (flags and 2) != 0
    }
    }

    /**
     * Adds live floor data to a participant for display. It writes priority, talking state and
     * last-talker fields into the given object, then returns a new instance built from them with
     * the organization's maximum level.
     */
    override suspend fun prepareParticipant(participant: UiParticipant): UiParticipant  {
        val context = MainApplication.context
        val limitEmergency: Long = withContext(Dispatchers.IO) {
            STWCallApi.getOrganizationPriorityMaxLevels(context)
        }

        // With no channel, priority, floor owner and last talker are all null, so the participant
        // gets a null priority and is marked not talking.
        val recentPriority = (this.currentCall as STWDMChannel?)?.wtPrioritiesMap?.get(participant.identifier)

        val floorOwner = (this.currentCall as STWDMChannel?)?.floorOwnerParticipant
        val lastTalking = (this.currentCall as STWDMChannel?)?.previousFloorOwnerParticipantAndTimeStamp
        STWLoggerHelper.LOGGER.d(
            Pair.create("DMChannelRepository", "additionalParams"),
            "VOIP_PTT",
            "data: priority: $recentPriority, " + " floorOwner: $floorOwner, lastTalking: $lastTalking"
        )

        participant.priority = recentPriority
        participant.isTalking = participant.identifier == floorOwner?.identifier
        // With no previous owner, the last-talker flag and timestamp keep whatever values the
        // participant already had. Otherwise only the matching participant gets a formatted time,
        // and all others get null.
        if (lastTalking != null) {
            participant.isLastTalkingParticipant =
                participant.identifier == lastTalking.first?.identifier
            if (participant.identifier == lastTalking.first?.identifier) {
                participant.lastTalkingTimeStamp = DateUtils2.formatTime(
                    MainApplication.context,
                    lastTalking.second
                )
            } else {
                participant.lastTalkingTimeStamp = null
            }
        }

        STWLoggerHelper.LOGGER.d(
            Pair.create("DMChannelRepository", "additionalParams"),
            "VOIP_PTT",
            "update uiParticipant for : ${participant.identifier} "
        )

        return UiParticipant(
            identifier = participant.identifier,
            stwContact = participant.stwContact,
            isTalking = participant.isTalking,
            lastTalkingTimeStamp = participant.lastTalkingTimeStamp,
            isLastTalkingParticipant = participant.isLastTalkingParticipant,
            priority = participant.priority,
            supervisorMaxLevel = limitEmergency,
            participantState = participant.participantState,
            participantType = participant.participantType
        )
    }

    /**
     * A large group keeps no participant list (refreshParticipantsFlow empties it): its screen shows
     * only the participant holding the floor, which handleFloorEvent sets on each floor event. This
     * shows the one already holding it when the channel's screen is set up (none: an empty list),
     * when [showTalker] (false while a replay plays, which shows its own talker).
     */
    fun updateScreenForLargeAttendingPX(showTalker: Boolean) {
        val call = dmChannel ?: return
        if (!showTalker || !call.isInLargeGroup) return
        // An empty owner identifier counts as no owner, so the talking list is set to empty.
        val owner = call.floorOwnerParticipant?.identifier?.takeIf { it.isNotEmpty() }
        // Launched because the contact lookup and maximum-level read suspend; the channel captured
        // above supplies the type and priority.
        scope.launch {
            val context = MainApplication.context
            val talking = owner?.let {
                val limitEmergency: Long = withContext(Dispatchers.IO) {
                    STWCallApi.getOrganizationPriorityMaxLevels(context)
                }
                UiParticipant(it, getContactForParticipant(context, it), ParticipantState.PARTICIPANT_ATTENDING,
                    call.getParticipantType(it), call.wtPrioritiesMap?.get(it), limitEmergency, true, null, false)
            }
            updateTalkingParticipant(listOfNotNull(talking))
        }
    }

    /**
     * Binds this repository to the current call, and the order of steps matters. dmChannel and the
     * replay flag are set before updateScreenForLargeAttendingPX and resolvePushButtonState read
     * them, and floorConfig is rebuilt before FloorStateUpdater is launched.
     */
    fun initEvents(context: Context) {
        val call = this.currentCall

        // The nullable cast leaves dmChannel null when there is no call, and all the
        // channel-dependent steps below then skip.
        dmChannel = call as STWDMChannel?
        STWLoggerHelper.LOGGER.d(
            Pair.create("DMChannelRepository", "onCallReady"),
            "VOIP_PTT",
            "call: $call"
        )

        // Clearing replay first lets the large-group talker be shown and stops a replay flag left
        // from earlier from forcing the button to 8.
        _replayEnabled.value = false


        dmChannel?.sessionID?.let {
            // Strips the prefix, so "group:42" becomes "42" for the observer and 42 for groupId.
            // The remaining text must parse as a Long, or toLong throws.
            val groupIdString = it.replace("group:", "")
            groupId = groupIdString.toLong()
            scope.launch(Dispatchers.IO) {
                VoipChannelObserver(context, groupIdString, this@DMChannelRepository).run()
            }
        }

        updateScreenForLargeAttendingPX(!_replayEnabled.value)

            dmChannel?.let { currentCall ->
                STWLoggerHelper.LOGGER.d(
                    Pair.create("DMChannelRepository", "initEvents"),
                    "VOIP_PTT",
                    "initialize state flows properties ${currentCall.pushButtonState} "
                )
                // The channel's raw button state goes through the same mapping that screen updates
                // use.
                _pushButtonState.value =
                    resolvePushButtonState(currentCall.pushButtonState, context)


                floorConfig = PttCallInfo(
                    false,
                    false,
                    false,
                )
                // The priority comes from the action-mode setting and falls back to
                // AppConfig.retryCount when the key is absent.
                floorConfig.priority = PreferenceHelper.getPreferences(context)
                    .getInt("setting_walkie_talkie_action_mode", AppConfig.retryCount)

                scope.launch {
                    FloorStateUpdater(this@DMChannelRepository, context, currentCall).run()
                }

                // subscribe to new floor events
                audioListener?.let { audioListener ->
                    currentCall.floorGrantedTimer.observers.add(audioListener)
                }

                // Queue mode is Off when the queuing manager's current session is this call, so a
                // call already queued is not offered queueing again.
                _ptt_call_mode.value = if (currentCall.sessionIdentifier == PttQueuingManager.currentSessionId) {
                    OffState.INSTANCE
                } else {
                    OnState.INSTANCE
                }
            }

        if (dmChannel == null) {
            STWLoggerHelper.LOGGER.d(
                Pair.create("DMChannelRepository", "init"),
                "VOIP_PTT",
                "call is null"
            )
        }


        // The emergency updater gets the same bound channel and runs on the inherited scope.
        dmChannel?.let { currentCall ->
            scope.launch {
                    EmergencyStateUpdater(this@DMChannelRepository, context, currentCall)()
            }
        }

        // The first two subscriptions both include the granted, idle and taken topics, each with
        // its own filter index and listener code, so one such event can reach both listeners.
        val topicPredicate = FloorEventFilter(this, 0)
        val topics = arrayOf(
            "voip.ptt.floor.granted",
            "voip.ptt.floor.idle",
            "voip.ptt.floor.taken",
        )

        subscriptions.add(
            STWCallApi.subscribeFor(
                topics,
                topicPredicate,
                CallEventListener(this, context, 2)
            )
        )


        // The second subscription covers the full set of floor-control topics, including request
        // and release results, denials, revocations and owner changes, through filter index 1 and
        // listener code 3.
        val topicPredicate2 = FloorEventFilter(this, 1)
        val topics2 = arrayOf(
            "voip.ptt.floor.new_floor.control_status",
            "voip.ptt.floor.request_ok",
            "voip.ptt.floor.release_ok",
            "voip.ptt.floor.granted",
            "voip.ptt.floor.denied",
            "voip.ptt.floor.idle",
            "voip.ptt.floor.taken",
            "voip.ptt.floor.revoked",
            "voip.ptt.floor.owner_updated",
            "voip.ptt.floor.user_in_other_channel"
        )

        subscriptions.add(
            STWCallApi.subscribeFor(
                topics2,
                topicPredicate2,
                CallEventListener(this, context, 3)
            )
        )


        // The feature watcher is launched on the inherited scope with only this repository.
        scope.launch {
                CallFeatureWatcher(this@DMChannelRepository)()
        }

        //// live replay
        subscriptions.add(
            STWCallApi.subscribeFor(
                arrayOf("live.replay.feature.allowed"),
                CallEventListener(this, context, 5)
            )
        )


        // The replay allowed and enabled topics are subscribed with no filter, under listener
        // codes 5 and 1.
        subscriptions.add(
            STWCallApi.subscribeFor(
                arrayOf("live.replay.feature.enabled"),
                CallEventListener(this, context, 1)
            )
        )


        // Recorded-burst events, sent or received, pass filter index 2 and go to the second
        // listener class with code 1.
        val topicPredicate3 = FloorEventFilter(this, 2)
        val topics3 = arrayOf(
            "voip.session.burst.recorded.recieved",
            "voip.session.burst.recorded.sent"
        )

        subscriptions.add(
            STWCallApi.subscribeFor(
                topics3,
                topicPredicate3,
                CallEventListener2(this, 1)
            )
        )

        // Changes to the active PTT call are subscribed with no filter, using the second listener
        // class with code 0.
        val topicPredicate4 =
            arrayOf("voip.ptt.floor.active_ptt.call_changed")

        subscriptions.add(
            STWCallApi.subscribeFor(
                topicPredicate4,
                CallEventListener2(this, 0)
            )
        )

        // register audio capture listener
        val call2 = this.currentCall
        // Reads currentCall again rather than dmChannel, so the audio capture observer is set on
        // any current call, not only on a channel.
        if (call2 != null) {
            STWLoggerHelper.LOGGER.d(
                Pair.create("DMChannelRepository", "subscribeForAudioCaptureListener"),
                "VOIP_PTT",
                "subscribe to audio capture event"
            )
            call2.setAudioCaptureListner(AudioCaptureObserver(call2, this))
        }
    }

}
