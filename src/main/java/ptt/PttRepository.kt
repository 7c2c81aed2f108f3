/*
 * Keeps the state of one push-to-talk group call as a set of StateFlows and turns the call's floor
 * events and button presses into updates of them. A session is started or joined through
 * requestCallInfo. Once the call object exists, onCallReady runs, either from the session-id
 * constructor or from initMedia. It caches the call as pttCall, seeds the button, alert,
 * emergency, queue and instant-replay states, and registers the event subscriptions that keep
 * those states current. Floor events recompute buttonState and alertState from the call's
 * pushButtonState and rebuild the participant list with talking and last-talking marks. Presses
 * reach handlePttActionDown and handlePttActionUp through createFloorListener, which request or
 * release the floor based on button state, stored action mode and press length.
 */
package ptt

import android.content.Context
import android.util.Pair
import android.view.ViewConfiguration
import app.call4.ContactSearchCallback as FloorRequestListener
import app.callstate.CallLabel
import app.callstate.FloorGrantedPttState
import app.callstate.FloorIdlePttState
import app.callstate.FloorTakenPttState
import app.callstate.Muted
import app.callstate.Signal
import app.callstate.Unmuted
import app.config7.AppConfig
import app.di.PreferenceStore
import app.settings.InstantReplayDetailFragment
import app.util.DateUtils2
import app.voip.onetoone.CallStateRepository
import app.voip.onetoone.GroupCallRepositoryImp
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import app.ptt3.OffState
import app.ptt3.OnState
import app.ptt3.ListeningState
import app.ptt3.PttState
import app.ptt3.PttCallInfo
import app.ptt3.PttInstantReplayState
import app.ptt3.PttQueueState
import com.dormeren.smartms.call.features.ptt.data.PttSessionInfo
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.call.error.CallError
import com.dormeren.smartms.lib.core.api_ktx.call.events.FloorControlStatus
import com.dormeren.smartms.lib.core.api_ktx.call.model.VoipParticipant
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.emergency.STWEmergencyApi
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ptt.queuing.PttQueuingManager
import viewholders.ParticipantState
import viewholders.UiParticipant

/**
 * Reads currentCall, participantsFlow, callStatusFlow, scope and subscriptions from its parent.
 * The class is open, and so are both press handlers, so a subclass can change how presses act on
 * the floor.
 */
open class PttRepository : GroupCallRepositoryImp {

    /**
     * This class sets it only in onCallReady, to the contact of the first other participant of a
     * one-to-one call (not a large group, not an emergency, one participant counted). It stays
     * null for every other call.
     */
    internal val contactState = MutableStateFlow<STWSingleContact?>(null)
    private val contactStateFlow = contactState.asStateFlow()
    /**
     * A nullable cast of currentCall made by onCallReady. It is null before that or when the call
     * is not a PTT call, and the floor methods here then do nothing.
     */
    internal var pttCall: STWPTTCall? = null
    internal val identifierState = MutableStateFlow("")
    private val sessionIdFlow = identifierState.asStateFlow()

    /**
     * Written only through updateIsSessionEmergency: from the emergency start callback, from
     * onCallReady, and on every emergency_changed event.
     */
    internal val emergencyState = MutableStateFlow(false)
    private val emergencyFlow = emergencyState.asStateFlow()
    internal val deniedState = MutableStateFlow(false)
    /**
     * The handlers switch on its type. PttState(6) is just the value held until onCallReady
     * computes the first real state from the call.
     */
    val buttonState = MutableStateFlow<PttState>(
        PttState(6)
    )
    val buttonStateFlow = buttonState.asStateFlow()
    /**
     * Mirrors the call's isGroupDenyTransmission. While it is true, computePushButtonState returns
     * passive state 8 and floor status 8 yields a FloorTakenPttState.
     */
    internal val groupDenyState = MutableStateFlow(false)
    val groupDeny: StateFlow<Boolean> = groupDenyState

    /**
     * Registered on the call at the end of onCallReady, not through subscriptions, so it is not
     * among the removable subscriptions.
     */
    private val floorGrantedTimerListener = FloorTimerObserver(this)
    /**
     * Priority of the first participant flagged isTalking, or 0 when nobody talks. It is fed by
     * the participantsFlow collector started in onCallReady.
     */
    @JvmField internal val priorityState = MutableStateFlow(0)
    val priority = priorityState.asStateFlow()

    /**
     * OnState while this call's session id equals the queuing manager's current id, or the id
     * given to handleQueueEvent; OffState otherwise.
     */
    val callModeState = MutableStateFlow<PttQueueState>(OffState.INSTANCE)
    val callMode = callModeState.asStateFlow()

    /**
     * The first flag is instant replay being both allowed and enabled; the second is whether there
     * are bursts to replay. Burst and audio-capture events only switch the second flag to true and
     * keep the first.
     */
    internal val participationState = MutableStateFlow(
        PttInstantReplayState(
            false,
            false
        )
    )

    val participation = participationState.asStateFlow()

    /**
     * The latest UI signal from getPttUIEventFromFloorControlStatus. A null result is never
     * written, so the previous signal stays. getCallStateFlow turns it into true while it is a
     * FloorTakenPttState.
     */
    internal val alertState = MutableStateFlow<Signal>(Muted.INSTANCE)

    /**
     * Registered on the call in onCallReady alongside the button-state seeding.
     */
    private val floorGrantedPercentListener = FloorProgressObserver(this)

    /**
     * Set on each press and reset to -1 on each release. The difference is the press length,
     * compared with the long-press timeout to tell a tap from a hold. After a reset, the delta
     * equals roughly the current time, so a release with no recorded press always counts as a
     * hold.
     */
    private var lastActionDownTime = -1L
    private var instantReplayDetailFragment: InstantReplayDetailFragment? =
        null

    /**
     * Set to true by the callback that a press in hold or both mode passes to requestFloor, and
     * cleared by most releases. In listening state without queueing, a hold-mode release releases
     * the floor only while it is still true.
     */
    var floorRequested = false
    /**
     * onCallReady replaces this with flags from the call. Its priority field then holds the
     * action-mode preference, which getPttUIEventFromFloorControlStatus and state 2 read as
     * actionMode.
     */
    internal var pttSettings = PttCallInfo(false, false, false)

    internal var currentSessionId: String? = null

    companion object {

        // Action mode bits: 2 = tap, 4 = hold
        fun isActionModeTap(actionMode: Int): Boolean {
            // Only bits 2 and 4 matter, so mode 2 is tap, 4 is hold, 6 is both and 3 counts as
            // tap. Mode 0 matches none of the three checks, so press and release change nothing
            // beyond clearing floorRequested.
            return (actionMode and 4) == 0 && (actionMode and 2) != 0
        }

        /**
         * Both bits set, as in 6. The press toggles the floor, and a long release also releases
         * it.
         */
        fun isActionModeBoth(actionMode: Int): Boolean {
            return (actionMode and 4) != 0 && (actionMode and 2) != 0
        }

        /**
         * Hold bit only, as in 4. The press requests the floor and the release gives it back.
         */
        fun isActionModeHold(actionMode: Int): Boolean {
            return (actionMode and 4) != 0 && (actionMode and 2) == 0
        }

        /**
         * This method enriches a UiParticipant with additional parameters.
         *
         * @param pttRepository The PttRepository instance.
         * @param uiParticipant The UiParticipant to be enriched.
         */
        private suspend fun additionalParams(
            pttRepository: PttRepository,
            uiParticipant: UiParticipant
        ): UiParticipant {
            // The floor timestamp stored on the participant is simply the wall-clock time of this
            // enrichment, in milliseconds.
            val timeStamp = pttRepository.fetchFloorTimestamp(MainApplication.context)

            // Get the priority of the participant from the call's WTPrioritiesMap.
            val participantPriority =
                (pttRepository.currentCall as STWPTTCall?)?.wtPrioritiesMap?.get(uiParticipant.identifier)
            val floorOwner = (pttRepository.currentCall as STWPTTCall).floorOwnerParticipant
            // Get the previous floor owner participant and timestamp.
            val lastTalking = (pttRepository.currentCall as STWPTTCall).previousFloorOwnerParticipantAndTimeStamp

            STWLoggerHelper.LOGGER.d(
                Pair.create("PttRepository", "additionalParams"), "VOIP_PTT",
                "data: priority: $participantPriority,  floorOwner: $floorOwner, lastTalking: $lastTalking"
            )

            // The passed participant's own properties are assigned before being copied into a new
            // UiParticipant, so the input object is changed as well as returned.
            with(uiParticipant) {
                // Null when the call has no priorities map or the map has no entry for this
                // identifier.
                priority = participantPriority

                // Check if the participant is currently talking if the participant JOIN/REJOIN to the channel while PTT on.
                isTalking = identifier == floorOwner?.identifier

                // When there has been no previous floor owner, isLastTalkingParticipant and
                // lastTalkingTimeStamp keep whatever values the participant already had.
                if (lastTalking != null) {
                    // Check if the participant was the last one to talk.
                    isLastTalkingParticipant =
                        lastTalking.first != null && identifier == lastTalking.first.identifier

                    lastTalkingTimeStamp = if (identifier == lastTalking.first.identifier) {
                        // Get the human-readable time difference from the timestamp.
                        DateUtils2.formatTime(
                            MainApplication.context,
                            lastTalking.second
                        )
                    } else {
                        // If the participant was not the last one to talk, reset the last talking time stamp.
                        null
                    }
                }

                STWLoggerHelper.LOGGER.d(
                    Pair.create("PttRepository", "additionalParams"), "VOIP_PTT",
                    "update uiParticipant for : $identifier "
                )

                // The copy takes the enriched fields plus the fresh timeStamp, which goes into the
                // sixth slot.
                return UiParticipant(
                    identifier,
                    stwContact,
                    participantState,
                    participantType,
                    priority,
                    timeStamp,
                    isTalking,
                    lastTalkingTimeStamp,
                    isLastTalkingParticipant
                )
            }
        }

        /**
         * Chooses how to open the session from the PttSessionInfo fields. An emergency flag wins
         * first, then an existing threadId (join or start on it), and last a new channel built
         * from participants. Failures come back as ApiResult.Error rather than exceptions from
         * this method.
         */
        private suspend fun startCallSession(
            pttRepository: PttRepository,
            context: Context,
            callInfo: CallLabel
        ): ApiResult<STWVCall> {
            // The cast throws for any CallLabel that is not a PttSessionInfo, so callers of
            // requestCallInfo must pass one.
            with(callInfo as PttSessionInfo) {
                val contacts = participants
                // Example: isEmergencyChannel with recipient type 2 starts an emergency call to
                // the configured group plus the listed participants, or an empty extra list when
                // participants is null. Both emergency paths mark the session emergency through
                // their callback. A type other than 1 or 2 gives an Error carrying no CallError.
                return if (isEmergencyChannel) {
                    // emergency type: 1 = pre-configured group, 2 = with additional recipients
                    when (emergencyRecipientType) {
                        1 ->
                            STWEmergencyApi.startEmergencyCall(
                                MainApplication.context.getString(R.string.emergency_group_title),
                                floorRequestOnInvite,
                                priority,
                                { _ ->
                                    pttRepository.updateIsSessionEmergency(true)
                                })

                        2 ->
                            STWEmergencyApi.startEmergencyCallWithAdditionalRecipients(
                                contacts ?: emptyList(),
                                MainApplication.context
                                    .getString(R.string.emergency_group_title),
                                floorRequestOnInvite,
                                priority,
                                { _ ->
                                    pttRepository.updateIsSessionEmergency(true)
                                })

                        else -> ApiResult.Error<STWVCall>(null)
                    }
                } else {
                    val groupId = threadId
                    // An existing threadId means the group already exists. forJoin picks joining
                    // the running call, broadcast or PTT, over starting a new PTT call on that
                    // group.
                    if (groupId != null) {
                        // join existing call
                        if (forJoin) {
                            if (isBroadcastChannel) {
                                STWCallApi.joinBroadcastCall(
                                    context,
                                    groupId
                                )
                            } else {
                                STWCallApi.joinPTTCall(
                                    context,
                                    groupId
                                )
                            }
                        } else {
                            STWCallApi.startPTTCall(
                                context,
                                groupId,
                                onlyAvailableRecipient,
                                floorRequestOnInvite,
                                priority
                            )
                        }
                    } else {
                        // create new call
                        participants?.let {
                            // Creates a new channel from the participants. A null result from
                            // startPTTCall becomes CallError 1, and null participants become
                            // CallError 18.
                            STWCallApi.startPTTCall(
                                context,
                                it,
                                channelName,
                                onlyAvailableRecipient,
                                floorRequestOnInvite,
                                priority
                            ) ?: run {
                                ApiResult.Error<STWVCall>(CallError(1, ""))
                            }
                        } ?: run {
                            ApiResult.Error<STWVCall>(CallError(18, ""))
                        }
                    }
                }
            }
        }

    }

    override suspend fun requestCallInfo(context: Context, callInfo: CallLabel): ApiResult<STWVCall> {
        // callInfo must be a PttSessionInfo, or startCallSession throws on its cast.
        return startCallSession(this, context, callInfo)
    }

    final override suspend fun prepareParticipant(participant: UiParticipant): UiParticipant {
        // Final, so subclasses cannot change how participants are enriched; additionalParams does
        // the work.
        return additionalParams(this, participant)
    }

    /**
     * Sets up no call, listeners or state. They appear only once initMedia runs onCallReady.
     */
    constructor() : super()

    /**
     * In this constructor the session already exists, so listeners and state are set up at once.
     * The CallLabel constructor waits for initMedia (once the call exists) instead.
     */
    constructor(context: Context, sessionId: String) : super(context, sessionId) {
        onCallReady(context)
    }

    constructor(context: Context, callInfo: CallLabel) : super(context, callInfo) {
        // Keeps only the broadcast and emergency flags from the label. pttCall stays null and no
        // subscriptions exist until initMedia runs onCallReady, which also replaces these settings
        // with the call's own.
        pttSettings = PttCallInfo(
            0, (callInfo as PttSessionInfo).isBroadcastChannel,
            callInfo.isEmergencyChannel
        )
    }

    /**
     * Maps a pushButtonState value to a UI signal. A null return means leave alertState unchanged,
     * and every caller here applies only non-null results.
     */
    suspend fun getPttUIEventFromFloorControlStatus(context: Context, floorStatus: Int): Signal? {
        STWLoggerHelper.LOGGER.d(
            Pair.create("PttRepository", "getPttUIEventFromFloorControlStatus"), "VOIP_PTT",
            "floorStatus: $floorStatus"
        )
        when (floorStatus) {
            // Status 1 gives the taken state while someone else talks. Otherwise it gives Muted
            // while callStatus is 1 or 2, and an idle state carrying the previous talker in any
            // other case.
            1 -> {
                if (pttCall?.isPocTalking == true) {
                    // When someone talks but no floor owner is known, null is returned rather than
                    // falling through to the idle state.
                    val floorOwner = pttCall?.floorOwnerParticipant ?: return null
                    val identifier = floorOwner.identifier
                    val contact = findParticipantContact(context, floorOwner.identifier, null)
                    return FloorTakenPttState(identifier, contact, pttCall?.isSupervisoryRevokeFloor)
                }
                STWLoggerHelper.LOGGER.d(
                    Pair.create("PttRepository", "getPttUIEventFromFloorControlStatus"), "VOIP_PTT",
                    "isEmergency: ${pttSettings.isEmergency}"
                )
                // Checked before building the idle state, so callStatus 1 or 2 always shows Muted
                // even when a previous talker exists.
                if (pttCall?.callStatus == 1 || pttCall?.callStatus == 2) {
                    return Muted.INSTANCE
                }
                val isEmergency = pttSettings.isEmergency
                val isGroupDeny = pttCall?.isGroupDenyTransmission == true
                // The action mode, taken from pttSettings.priority where onCallReady stored the
                // preference.
                val actionMode = pttSettings.priority
                val lastTalkingIdentifier =
                    pttCall?.previousFloorOwnerParticipantAndTimeStamp?.first?.identifier
                val lastTalkingContact =
                    pttCall?.previousFloorOwnerParticipantAndTimeStamp?.first?.identifier?.let {
                        findParticipantContact(context, it, null)
                    }
                val lastTalkingTimeStamp = pttCall?.previousFloorOwnerParticipantAndTimeStamp?.second
                // True when the account's phone number equals the previous owner's identifier, so
                // the idle state can show that this user spoke last.
                val isLastTalkingMe = STWAccountManager.getInstance().getAccountPhoneNumber(context) ==
                        pttCall?.previousFloorOwnerParticipantAndTimeStamp?.first?.identifier
                return FloorIdlePttState(
                    isEmergency,
                    isGroupDeny,
                    actionMode,
                    lastTalkingIdentifier,
                    lastTalkingContact,
                    lastTalkingTimeStamp,
                    isLastTalkingMe
                )
            }
            2 -> {
                // Status 2 carries the revoke flag and the stored action mode.
                return FloorGrantedPttState(pttCall?.isSupervisoryRevokeFloor, pttSettings.priority)
            }
            3 -> {
                // In a broadcast call the caller is shown as the talker, whoever holds the floor.
                // Otherwise the floor owner is shown, and a missing owner gives null.
                if (pttCall?.isBroadcastCall == true) {
                    val broadcastCall = pttCall ?: return null
                    val identifier = broadcastCall.callerParticipant.identifier
                    val contact = findParticipantContact(context, broadcastCall.callerParticipant.identifier, null)
                    return FloorTakenPttState(identifier, contact, broadcastCall.isSupervisoryRevokeFloor)
                }
                val floorOwner = pttCall?.floorOwnerParticipant ?: return null
                val identifier = floorOwner.identifier
                val contact = findParticipantContact(context, floorOwner.identifier, null)
                return FloorTakenPttState(identifier, contact, pttCall?.isSupervisoryRevokeFloor)
            }
            4 -> {
                // Status 4 maps straight to Unmuted with no call data.
                return Unmuted.INSTANCE
            }
            8 -> {
                // Status 8 yields a taken state only while group deny is on. Otherwise it returns
                // null, so alertState keeps its old value.
                if (!groupDenyState.value) {
                    return null
                }
                val floorOwner = pttCall?.floorOwnerParticipant ?: return null
                val identifier = floorOwner.identifier
                val contact = findParticipantContact(context, floorOwner.identifier, null)
                return FloorTakenPttState(identifier, contact, pttCall?.isSupervisoryRevokeFloor)
            }
            else -> return null
        }
    }

    suspend fun updateInstantReplay(context: Context) {
        // Visibility needs the feature both allowed and enabled. Bursts count only when pttCall
        // has a session id and the returned list is non-empty. Example: allowed, enabled and zero
        // bursts gives (true, false); with no pttCall the second flag is always false.
        val lrMainOn = STWCallApi.isInstantReplayFeatureAllowed(context)
        val lrSettingsOn = STWCallApi.isInstantReplayFeatureEnabled(context)
        val lastBursts = pttCall?.sessionID?.let {
            STWCallApi.getLastBursts(context, it)
        }
        val isInstantReplayRefining = lrMainOn && lrSettingsOn
        val hasLastBursts = !lastBursts.isNullOrEmpty()

        participationState.emit(
            PttInstantReplayState(
                isInstantReplayRefining,
                hasLastBursts
            )
        )
    }

    /**
     * In large groups only the talker is pushed: a one-element list for taken, or for granted with
     * a known account number. Granted with a null account number pushes an empty list. Any other
     * event type returns without pushing anything.
     */
    suspend fun updateParticipantForLargeGroup(context: Context, event: STWEvent) {
        val updatedParticipants = ArrayList<UiParticipant>()
        val floorOwner: String?
        when (event.type) {
            "voip.ptt.floor.taken" -> {
                val talkingParticipant =
                    (event as FloorControlStatus.FloorTaken).talkingParticipant
                // Without a PTT call the event is dropped and the list is left as it was.
                val currentCall = this.currentCall as STWPTTCall? ?: return
                val identifier = talkingParticipant.identifier
                val contact = findParticipantContact(
                    context,
                    talkingParticipant.identifier,
                    talkingParticipant.displayName
                )
                val participantType = currentCall.getParticipantType(talkingParticipant.identifier)
                val participantPriority = currentCall.wtPrioritiesMap?.get(talkingParticipant.identifier)
                val timeStamp = fetchFloorTimestamp(context)
                updatedParticipants.add(
                    UiParticipant(
                        identifier,
                        contact,
                        ParticipantState.PARTICIPANT_ATTENDING,
                        participantType,
                        participantPriority,
                        timeStamp,
                        true,
                        null,
                        false
                    )
                )
                // The taken path pushes and returns here, so the log below covers only the granted
                // path.
                updateTalkingParticipant(updatedParticipants)
                return
            }
            "voip.ptt.floor.granted" -> {
                val currentCall = this.currentCall as STWPTTCall? ?: return
                // Granted means this device holds the floor, so the talker is the account's own
                // phone number.
                floorOwner = STWAccountManager.getInstance().getAccountPhoneNumber(context)
                if (floorOwner != null) {
                    val contact = findParticipantContact(context, floorOwner, null)
                    val participantType = currentCall.getParticipantType(floorOwner)
                    val participantPriority = currentCall.wtPrioritiesMap?.get(floorOwner)
                    val timeStamp = fetchFloorTimestamp(context)
                    updatedParticipants.add(
                        UiParticipant(
                            floorOwner,
                            contact,
                            ParticipantState.PARTICIPANT_ATTENDING,
                            participantType,
                            participantPriority,
                            timeStamp,
                            true,
                            null,
                            false
                        )
                    )
                }
            }
            else -> return
        }

        STWLoggerHelper.LOGGER.d(
            Pair.create("PttRepository", "updateParticipantForLargeGroup"),
            "VOIP_PTT",
            "floorGranted, $updatedParticipants, floorOwner: $floorOwner"
        )

        updateTalkingParticipant(updatedParticipants)
    }

    /**
     * Rebuilds every row of participantsFlow with the talking and last-talking flags. The owner
     * comes from a FloorTaken event when one is passed, else from the call.
     */
    suspend fun updateTalkingParticipant(
        context: Context,
        event: STWEvent
    ) {
        var floorOwner: VoipParticipant? = null
        if (event is FloorControlStatus.FloorTaken) {
            floorOwner = event.talkingParticipant
        }
        // Granted and idle events carry no owner, so the call's current owner is used. If that is
        // also null, no row is marked talking.
        if (floorOwner == null) {
            floorOwner = pttCall?.floorOwnerParticipant
        }

        val lastTalking = pttCall?.previousFloorOwnerParticipantAndTimeStamp

        STWLoggerHelper.LOGGER.d(
            Pair.create("PttRepository", "updateTalkingParticipant"), "VOIP_PTT",
            "data:   floorOwner: $floorOwner, lastTalking: $lastTalking"
        )

        // Looked up once for the whole loop. Only the talking row receives it; the other rows keep
        // their own contact.
        val floorOwnerContact = floorOwner?.identifier?.let { phoneNumber ->
            findParticipantContact(
                context = context,
                phoneNumber = phoneNumber,
                participantDisplayName = floorOwner?.displayName
            )
        }

        val updatedParticipants = ArrayList<UiParticipant>()
        participantsFlow.value.forEach { uiParticipant ->

            uiParticipant.run {
                val isTalking = identifier == floorOwner?.identifier
                var lastTalkingTimeStamp: String? = null
                var isLastTalkingParticipant = false

                // With no previous owner, every row gets a null timestamp and false. Otherwise
                // only the matching row gets a formatted time, which also wipes the stamp from the
                // row that had talked before.
                lastTalking?.run {

                    // last talking participant
                    isLastTalkingParticipant =
                        first != null && first.identifier == identifier

                    // if as last talking participant then set the last talking time stamp
                    // need to clean the time stamp for the old last talking participant if exist
                    lastTalkingTimeStamp = if (first.identifier == identifier) {
                        DateUtils2.formatTime(
                            context,
                            second
                        )
                    } else {
                        null
                    }
                }

                updatedParticipants.add(
                    UiParticipant(
                        identifier,
                        if (isTalking) floorOwnerContact else stwContact,
                        participantState,
                        participantType,
                        priority,
                        supervisorMaxLevel,
                        isTalking,
                        lastTalkingTimeStamp,
                        isLastTalkingParticipant
                    )
                )
            }
        }
        // The whole rebuilt list is handed over in one call, in the same order as
        // participantsFlow.
        updateTalkingParticipant(updatedParticipants)
    }

    /**
     * Returns the wall-clock time in milliseconds; additionalParams and the large-group path store
     * it on the talker's row.
     */
    private suspend fun fetchFloorTimestamp(context: Context): Long = withContext(Dispatchers.IO) {
        System.currentTimeMillis()
    }

    // Push button states: 1 = release floor, 3 = listening, 5 = no call, 8 = passive
    fun computePushButtonState(state: Int, context: Context): PttState {
        // No call gives state 5. Group deny, reconnecting, on hold, an incoming call with
        // callStatus 1, or a broadcast call forces passive state 8, whatever the call reports.
        val currentCall = this.currentCall
        return when {
            currentCall == null -> {
                PttState(5)
            }
            groupDeny.value || currentCall.isReconnecting || currentCall.isSessionOnHold ||
                    (!currentCall.isSessionOutgoing && currentCall.callStatus == 1) ||
                    pttCall?.isBroadcastCall == true -> {
                PttState(8)
            }
            else -> {
                // Example: state 3 with queueing on becomes a ListeningState, and with queueing
                // off it becomes 1. State 8 reported by the call also becomes 1. Any other value,
                // such as 2, passes through unchanged.
                when (state) {
                    3 -> {
                        if (isQueueingEnabled(context))
                            ListeningState(isQueueingEnabled(context))
                        else
                            PttState(1)
                    }
                    8 -> {
                        PttState(1)
                    }
                    else -> {
                        PttState(state)
                    }
                }
            }
        }
    }

    final override fun getCallStateFlow(): StateFlow<Boolean> {
        // callStatusFlow only triggers recomputation; its value is ignored. Each call to this
        // method builds a new shared flow that starts at false and runs only while it has
        // subscribers.
        return callStatusFlow.asStateFlow()
            .combine(alertState) { _, alert ->
                alert is FloorTakenPttState
            }
            .stateIn(
                scope = scope,
                started = SharingStarted.WhileSubscribed(),
                initialValue = false
            )
    }

    /**
     * Order matters. pttCall is cached first, because the state seeding below and the filters and
     * listeners of every subscription read it.
     */
    fun onCallReady(context: Context) {

        pttCall = currentCall as? STWPTTCall
        STWLoggerHelper.LOGGER.d(Pair.create("PttRepository", "onCallReady"), "VOIP_PTT", "call: $currentCall")

        // Group deny is read before video, so the video stream is not started while deny is on or
        // the channel is a visitor channel.
        groupDenyState.value =
            (currentCall as? STWPTTCall)?.isGroupDenyTransmission == true
        updateStartVideoStream(!groupDenyState.value && (currentCall as? STWPTTCall)?.isVisitorChannel() != true)

        currentCall?.run {
            // Only for a one-to-one call with a single participant counted. The first of the
            // attending, reconnecting, on-hold and invited participants becomes contactState,
            // filled later by a coroutine.
            if (!isInLargeGroup && !isAnEmergency && countParticipantInSession == 1) {
                with(this as STWPTTCall) {
                    val participants =
                        attendingVoipParticipants + reconnectingVoipParticipants + onHoldVoipParticipants + invitedVoipParticipants
                    scope.launch {
                        contactState.value = participants.firstOrNull()?.let {
                            findParticipantContact(context, it.identifier, it.displayName)
                        }
                    }
                }
            }
        }

        pttCall?.run {

            STWLoggerHelper.LOGGER.d(
                Pair.create("PttRepository", "initEvents"), "VOIP_PTT",
                "initialize state flows properties $pushButtonState "
            )

            // Seeds the button and alert states from the call's pushButtonState, the same way the
            // floor subscription later refreshes them.
            buttonState.value = computePushButtonState(pushButtonState, context)
            pttSettings = PttCallInfo(
                isBroadcastCall,
                isGroupDenyTransmission,
                isEmergencyCall
            )
            // AppConfig.retryCount is the default used when the action-mode preference has never
            // been set.
            pttSettings.priority = PreferenceStore.getPreferences(context)
                .getInt("setting_walkie_talkie_action_mode", AppConfig.retryCount)

            scope.launch {
                getPttUIEventFromFloorControlStatus(context, pushButtonState)?.let {
                    alertState.value = it
                }
            }

            registerForFloorGrantedPercentProgressListener(floorGrantedPercentListener)

            // Queue mode is on when this session is the one the queuing manager currently holds.
            callModeState.value = if (sessionIdentifier == PttQueuingManager.currentSessionId) {
                OnState.INSTANCE
            } else {
                OffState.INSTANCE
            }
            scope.launch { RepositoryStateCollector(this@PttRepository).collect() }
        } ?: run {
            STWLoggerHelper.LOGGER.d(Pair.create("PttRepository", "init"), "VOIP_PTT", "call is null")
        }

        // The emergency flag and instant replay are seeded together in one coroutine, so they may
        // land after the synchronous setup above.
        pttCall?.let { currentCall ->
            scope.launch {
                updateIsSessionEmergency(currentCall.isEmergencyCall)
                updateInstantReplay(context)
            }
        }

        // Each subscription is kept in subscriptions so it can be removed later. onCallReady runs
        // again on attach, and each run adds more subscriptions.
        subscriptions.add(
            STWCallApi.subscribeFor(
                "voip.ptt.floor.granted", "voip.ptt.floor.idle", "voip.ptt.floor.taken",
                filter = { _: STWEvent -> pttCall != null },
                listener = { event: STWEvent ->
                    scope.launch {
                        // The full list is rebuilt first, then in a large group the large-group
                        // path overwrites it for taken and granted events.
                        updateTalkingParticipant(context, event)
                        if (currentCall?.isInLargeGroup == true) {
                            updateParticipantForLargeGroup(context, event)
                        }
                    }
                }
            )
        )

        subscriptions.add(
            STWCallApi.subscribeFor(
                "voip.ptt.floor.new_floor.control_status",
                "voip.ptt.floor.request_ok", "voip.ptt.floor.release_ok",
                "voip.ptt.floor.granted", "voip.ptt.floor.denied", "voip.ptt.floor.idle",
                "voip.ptt.floor.taken", "voip.ptt.floor.revoked",
                "voip.ptt.floor.owner_updated", "voip.ptt.floor.user_in_other_channel",
                filter = { _: STWEvent -> pttCall != null },
                listener = { _: STWEvent ->
                    scope.launch {
                        // Both states are recomputed from the call's current pushButtonState, not
                        // from the event, so any of the listed events refreshes them. State 0
                        // stands in only when pttCall has become null.
                        val currentState = pttCall?.pushButtonState ?: 0
                        buttonState.value = computePushButtonState(currentState, context)
                        getPttUIEventFromFloorControlStatus(context, currentState)?.let {
                            alertState.value = it
                        }
                    }
                }
            )
        )

        // The filter checks currentCall, but the value is read from pttCall, so a null pttCall
        // gives false.
        subscriptions.add(
            STWCallApi.subscribeFor(
                "voip.session.emergency_changed",
                filter = { _: STWEvent -> currentCall != null },
                listener = { _: STWEvent ->
                    updateIsSessionEmergency(pttCall?.isEmergencyCall == true)
                }
            )
        )

        // Each run of onCallReady starts another collector on participantsFlow. priorityState
        // tracks the first talking participant, or 0 when nobody talks.
        scope.launch {
            participantsFlow.collect { participants ->
                priorityState.value = participants.firstOrNull { it.isTalking == true }?.priority ?: 0
            }
        }

        // Allowed and enabled changes have no filter, so they refresh instant replay even before
        // pttCall is set; updateInstantReplay then finds no bursts.
        subscriptions.add(
            STWCallApi.subscribeFor(
                "live.replay.feature.allowed",
                listener = { _: STWEvent ->
                    scope.launch {
                        updateInstantReplay(context)
                    }
                }
            )
        )

        subscriptions.add(
            STWCallApi.subscribeFor(
                "live.replay.feature.enabled",
                listener = { _: STWEvent ->
                    scope.launch {
                        updateInstantReplay(context)
                    }
                }
            )
        )

        // A recorded burst in either direction only sets the has-bursts flag and keeps the current
        // visibility.
        subscriptions.add(
            STWCallApi.subscribeFor(
                "voip.session.burst.recorded.recieved", "voip.session.burst.recorded.sent",
                filter = { _: STWEvent -> pttCall != null },
                listener = { _: STWEvent ->
                    participationState.value = PttInstantReplayState(
                        participationState.value.isPttInstantReplayVisible,
                        true
                    )
                }
            )
        )

        // On every change of the active call, queue mode is recomputed by comparing this session
        // id with the queuing manager's current id.
        subscriptions.add(
            STWCallApi.subscribeFor(
                "voip.ptt.floor.active_ptt.call_changed",
                listener = { _: STWEvent ->
                    callModeState.value =
                        if (pttCall?.sessionIdentifier == PttQueuingManager.currentSessionId) OnState.INSTANCE else OffState.INSTANCE
                }
            )
        )

        subscriptions.add(
            STWCallApi.subscribeFor(
                "voip.session.deny_to_transmit_changed",
                filter = { _: STWEvent -> pttCall != null },
                listener = { _: STWEvent ->
                    groupDenyState.value = pttCall?.isGroupDenyTransmission == true
                }
            )
        )

        pttCall?.run {
            // The timer observer is registered on the call itself, as the progress observer was
            // earlier.
            registerForFloorGrantedTimerListener(floorGrantedTimerListener)
        }

        currentCall?.run {
            STWLoggerHelper.LOGGER.d(
                Pair.create("PttRepository", "subscribeForAudioCaptureListener"), "VOIP_PTT",
                "subscribe to audio capture event"
            )
            // Any captured audio marks bursts as present, the same way a recorded-burst event
            // does.
            setAudioCaptureListner { _ ->
                participationState.value = PttInstantReplayState(
                    participationState.value.isPttInstantReplayVisible,
                    true
                )
            }
        }
    }

    suspend fun findParticipantContact(
        context: Context,
        phoneNumber: String,
        participantDisplayName: String?
    ): STWSingleContact? {
        // Prefers a contact already in participantsFlow whose identifier matches and whose contact
        // has a non-empty display name; a given display name must also match it. Otherwise it
        // falls back to CallStateRepository.fetchCall. Example: asked for X with name A while X's
        // row has name B, the row is skipped and the fallback runs.
        return participantsFlow.value.find { uiParticipant ->
            uiParticipant.identifier == phoneNumber && !uiParticipant.stwContact?.displayName.isNullOrEmpty() &&
                    (participantDisplayName.isNullOrEmpty() || participantDisplayName == uiParticipant.stwContact?.displayName)
        }?.stwContact ?: run {
            CallStateRepository.fetchCall(context, phoneNumber)
        }
    }

    fun createFloorListener(
        context: Context,
        callback: FloorRequestListener?
    ) = { isActionDown: Boolean ->
        if (isActionDown) {
            handlePttActionDown(context, callback)
        } else {
            handlePttActionUp(context, callback)
        }
    }

    fun updateIsSessionEmergency(isSessionEmergency: Boolean) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("PttRepository", "updateIsSessionEmergency"), "VOIP_PTT",
            "isSessionEmergency: $isSessionEmergency"
        )
        // Only sets the value; the emergency flag is also read back from pttSettings in the idle
        // state.
        emergencyState.value = isSessionEmergency
    }

    override fun initMedia(context: Context) {
        // Each call runs onCallReady again, with the repeated subscriptions that note describes.
        onCallReady(context)
    }

    final override fun onSessionEvent(context: Context, eventType: String) {
        // After the parent handles the event, a stopped session forces passive state 8 directly,
        // without going through computePushButtonState.
        super.onSessionEvent(context, eventType)
        when (eventType) {
            "voip.session.state_stopped" -> {
                buttonState.value = PttState(8)
            }
            else -> {}
        }
    }


    fun releaseFloor() {
        // Does nothing when pttCall is null.
        pttCall?.releaseFloor(ReleaseFloorCallback())
    }


    open fun handlePttActionUp(context: Context, callback: FloorRequestListener?) {
        val actionMode = PreferenceStore.getPreferences(context)
            .getInt("setting_walkie_talkie_action_mode", AppConfig.retryCount)
        // Press length in milliseconds. It is measured before the reset on the next line, so the
        // following release starts from -1 again.
        val deltaTime = System.currentTimeMillis() - lastActionDownTime
        lastActionDownTime = -1L
        val log = "hand PTT action UP when push button state =  ".plus(buttonState.value.type)
                .plus(" - actionMode = ").plus(actionMode)
                .plus(" - deltaTime = ").plus(deltaTime)
        STWLoggerHelper.LOGGER.d(Pair.create("PttRepository", "handlePttActionUp"), "VOIP_PTT", log)
        // States 1, 2 and 4 are the floor states where a release can request or give up the floor,
        // and 3 is listening. Any other state only clears floorRequested.
        when (buttonState.value.type) {
            1, 2, 4 -> {
                // A short release in tap mode toggles: it requests the floor when not talking and
                // not pending, and releases it otherwise. In both mode the press already toggled,
                // so nothing happens. Either way it returns before floorRequested is cleared.
                if (deltaTime < ViewConfiguration.getLongPressTimeout() &&
                    (isActionModeTap(actionMode) || isActionModeBoth(actionMode))
                ) {
                    if (isActionModeTap(actionMode)) {
                        pttCall?.let { currentCall ->
                            if (!currentCall.iAmTalking() && !currentCall.isPendingMode) {
                                // play
                                requestFloor(
                                    buttonState = null,
                                    callback
                                )
                            } else {
                                // pause
                                releaseFloor()
                            }
                        }
                    }
                    return
                }
                // A long release in hold or both mode releases the floor. The one exception is
                // when someone else is talking and this user lacks permission to request the
                // floor; then nothing is sent.
                if (isActionModeHold(actionMode) || isActionModeBoth(actionMode)) {
                    pttCall?.let { currentCall ->
                        if (currentCall.isPocTalking && !currentCall.iAmTalking() && !currentCall.hasPermissionToRequestFloor()) {
                            STWLoggerHelper.LOGGER.d(
                                Pair.create("PttRepository", "handlePttActionUp"),
                                "VOIP_PTT",
                                " another one is talking"
                            )
                        } else {
                            releaseFloor()
                        }
                    }
                }
                floorRequested = false
            }
            3 -> {
                // This cast assumes state 3 always comes from ListeningState. A PttState(3)
                // built elsewhere would throw.
                val realState = buttonState.value as ListeningState
                // With queueing on, listening-state releases act on the queued session, not the
                // floor. A short tap-mode release clears it, a short both-mode release does
                // nothing, and a long hold or both-mode release clears it.
                if (realState.queuingEnabled) {
                    // Tap action only floor state listening : Clear active session id
                    if (deltaTime < ViewConfiguration.getLongPressTimeout() &&
                        (isActionModeTap(actionMode) || isActionModeBoth(actionMode))
                    ) {
                        if (isActionModeTap(actionMode)) {
                            clearActiveSession()
                        }
                        return
                    }
                    // Hold action when floor state listening: reset current active session
                    if (isActionModeHold(actionMode) || isActionModeBoth(actionMode)) {
                        clearActiveSession()
                    }
                    floorRequested = false
                    return
                }
                // Without queueing, a hold-mode release releases the floor only if the press had
                // made a request that nothing has since cleared.
                if (floorRequested && isActionModeHold(actionMode)) {
                    STWLoggerHelper.LOGGER.w(
                        Pair.create("PttRepository", "handlePttActionUp"),
                        "VOIP_PTT",
                        "Release the floor on UP action when PTT floor state is Listening and the floor was previously request on DOWN action and Denied event was no received! "
                    )
                    releaseFloor()
                }
                floorRequested = false
            }
            else -> {
                floorRequested = false
            }
        }
    }


    open fun handlePttActionDown(context: Context, callback: FloorRequestListener?) {
        val actionMode = PreferenceStore.getPreferences(context)
            .getInt("setting_walkie_talkie_action_mode", AppConfig.retryCount)
        // The press time is stored before anything else, so the release can tell a tap from a hold
        // even when this press sends nothing.
        lastActionDownTime = System.currentTimeMillis()
        val log = "hand PTT action DOWN when push button state =  ".plus(buttonState.value.type)
            .plus(" - actionMode = ").plus(actionMode)
        STWLoggerHelper.LOGGER.d(Pair.create("PttRepository", "handlePttActionDown"), "VOIP_PTT", log)
        when (buttonState.value.type) {
            1, 2, 4 -> {
                // Both mode toggles on the press. Hold mode always requests and lets the callback
                // set floorRequested. Tap mode does nothing on the press and acts on the release
                // instead.
                when {
                    isActionModeBoth(actionMode) -> {
                        pttCall?.let { currentCall ->
                            if (!currentCall.iAmTalking() && !currentCall.isPendingMode) {
                                // play
                                requestFloor(
                                    buttonState = { floorRequested = true },
                                    callback
                                )
                            } else {
                                // pause
                                releaseFloor()
                            }
                        }
                    }
                    isActionModeHold(actionMode) -> {
                        requestFloor(
                            buttonState = { floorRequested = true },
                            callback
                        )
                    }
                }
            }
            3 -> {
                // Cast the same way as on release. With queueing on, hold or both mode clears the
                // queued session on the press, and the matching long release calls
                // clearActiveSession as well.
                val realState = buttonState.value as ListeningState
                // Only the hold action when floor state listening enabled
                if (realState.queuingEnabled && (isActionModeHold(actionMode) || isActionModeBoth(actionMode))) {
                    clearActiveSession()
                }
            }
        }
    }

    fun clearActiveSession() {
        // Passes this call's session id to PttQueuingManager.handleFloorQueuing; does nothing
        // without pttCall.
        pttCall?.run {
            PttQueuingManager.handleFloorQueuing(sessionIdentifier)
        }
    }

    fun requestFloor(
        buttonState: (() -> Unit)?,
        callback: FloorRequestListener?
    ) {
        // Releases the floor on every channel call and DM call where this user is talking or
        // pending. This call is not skipped, since the loops do not exclude it.
        STWCallApi.allChannelCalls.filterIsInstance<STWPTTCall>().forEach {
            if (it.iAmTalking() || it.isPendingMode) {
                it.releaseFloor(RequestFloorReleaseCallback())
            }
        }

        STWCallApi.allDMChannelCalls.forEach {
            if (it.iAmTalking() || it.isPendingMode) {
                it.releaseFloor(DmRequestFloorReleaseCallback())
            }
        }

        // This session is marked active before the burst request. The request itself runs inside
        // the log argument, so its result is only logged. buttonState is null for tap-mode
        // requests and so leaves floorRequested untouched.
        pttCall?.run {
            STWCallApi.setActiveCallID(sessionIdentifier)
            STWLoggerHelper.LOGGER.d(
                Pair.create("PttRepository", "handleRequestFloor"), "VOIP_PTT",
                "requestMediaBurst with result =  ".plus(
                    requestMediaBurst(
                        RequestFloorCallback(
                            this@PttRepository,
                            callback,
                            buttonState
                        )
                    )
                )
            )
        }
    }


    /** A floor queuing event (the queued session id, null when the queue is empty): queuing mode is on while it is this call's session. */
    fun handleQueueEvent(queuedSessionId: String?) {
        // Both ids must be equal and non-null. A null pttCall session id gives OffState even when
        // queuedSessionId is also null.
        callModeState.value =
            if (pttCall?.sessionIdentifier != null && pttCall?.sessionIdentifier == queuedSessionId) OnState.INSTANCE else OffState.INSTANCE
    }

    /**
     * True only with a pttCall, the queueing preference on (off by default), and neither group
     * deny nor a broadcast call. Without a pttCall it is false.
     */
    fun isQueueingEnabled(context: Context) =
        pttCall?.let {
            val floorQueueingEnabled =
                PreferenceStore.getPreferences(context)
                    .getBoolean("setting_walkie_talkie_queueing", false)
            floorQueueingEnabled && !it.isGroupDenyTransmission && !it.isBroadcastCall
        } ?: false

}
