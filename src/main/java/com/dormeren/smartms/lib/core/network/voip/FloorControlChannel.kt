/*
 * Drives a group push-to-talk audio session on the stack's Call object. It turns the floor (right
 * to talk) state into the integer codes other callers read, and forwards participant changes to
 * CallManager and to the CallEventBus. Stack callbacks reach it through the overridden handlers
 * and through FloorControlEventHandler2, which the constructor installs, and most of them end by
 * dispatching a FloorControlStatus built from pushButtonState. Floor requests and releases go
 * through requestMediaBurst and releaseFloor, which complete or fail the caller's
 * CompletionCallback. The cached voip channel record is marked active when the session starts and
 * inactive when it stops, and two timers are stopped on release and on stop.
 */
package com.dormeren.smartms.lib.core.network.voip

import account.AccountManager
import android.Manifest
import android.content.Context
import android.util.Pair
import app.voip2.CallManager as CallEventBus
import app.call5.CallManager
import com.dormeren.smartms.lib.core.api.call.CallErrorReporter
import com.dormeren.smartms.lib.core.api.call.CompletionCallback
import com.dormeren.smartms.lib.core.api_ktx.call.camera.STWCamera
import com.dormeren.smartms.lib.core.api_ktx.call.events.FloorControlStatus
import com.dormeren.smartms.lib.core.api_ktx.call.events.ParticipantEvents
import com.dormeren.smartms.lib.core.api_ktx.call.events.SessionStateEvents
import com.dormeren.smartms.lib.core.api_ktx.call.events.SessionStoppedEvent
import com.dormeren.smartms.lib.core.api_ktx.call.model.VoipParticipant
import com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model.VoipChannelMapper
import com.dormeren.smartms.lib.core.data.provider.CacheHolder
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.voip.MediaType
import com.dormeren.smartms.voip.SessionType
import com.dormeren.smartms.voip.call.FloorControl
import com.dormeren.smartms.voip.call.Parameters
import com.dormeren.smartms.voip.call.Participant
import com.dormeren.smartms.voip.monp.Call
import app.media.AudioOutputManager
import app.media.AudioHelper
import app.media.CommonUtil
import app.util.StringUtils
import core.SdkEnvironment
import app.voip.VoipChannelDataProvider
import app.timers.PocFloorCounter
import app.timers.PocFloorGrantedPercentProgress
import walkietalkie.WalkieTalkieHelper

/**
 * Monp VoipCall class to treat floor control sessions
 * of type MCX_MONP_GROUP_CALL.
 */
class FloorControlChannel : MonpVoipCall {
    /**
     * previous floor owner and the timestamp of the last floor owner
     */
    var previousFloorOwnerTimeStamp: Long? = null
    /**
     * Kept together with previousFloorOwnerTimeStamp and returned as one pair by
     * previousFloorOwnerParticipantAndTimeStamp; both are reset to null in handleSessionStopped.
     */
    var previousFloorOwnerParticipant: VoipParticipant? = null
    var currentFloorOwnerParticipant: VoipParticipant? = null
    /**
     * Counts as talking in isPocTalking. In pushButtonState it makes the HAS_NO_PERMISSION case
     * consult hasPermissionToRequestFloor even when floorOwner is blank, so the button can become
     * 3 instead of 1.
     */
    var floorOwnerTalking: Boolean = false

    /**
     * Stopped through stopPocFloorGrantedTimer after every successful releaseFloor and in
     * handleSessionStopped; one instance is created per channel and reused.
     */
    internal val floorGrantedTimer : PocFloorGrantedPercentProgress = PocFloorGrantedPercentProgress()

    /**
     * Started only through startPocFloorCounterTimer, which stops it first so at most one run is
     * active; it is also stopped when the session ends.
     */
    internal val floorCounterTimer : PocFloorCounter = PocFloorCounter()

    /**
     * @return MediaType : AUDIO
     */
    override fun getCurrentSessionMedia(): MediaType {
                return MediaType.AUDIO
        }

    /**
     * @return SessionType : MCX_MONP_GROUP_CALL
     */
    override fun getCurrentSessionType(): SessionType {
                return SessionType.MCX_MONP_GROUP_CALL
        }

    /**
     * @return null or the VoipParticipant holding the floor
     */
    val floorOwnerParticipant: VoipParticipant?
        get() {
            // Reads floorOwner once, so the stack is queried a single time. The result is null
            // when no session runs or when the owner string is empty.
            val floorOwner = floorOwner
            if (floorOwner != null && floorOwner.isNotEmpty()) {
                // the participant identifier is the part before "@"
                val participantIdentifier = floorOwner.split("@".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
                // The type is derived from the full owner string, not from the trimmed identifier.
                val participantType = getParticipantType(floorOwner)
                // Only the identifier and the type are filled in. The other fields are null, so
                // this is not a full participant record.
                return VoipParticipant(participantIdentifier, null, null, null, null, null, participantType)
            }
            return null
        }

    val previousFloorOwnerParticipantAndTimeStamp: Pair<VoipParticipant, Long?>?
        get() {
            val participant = previousFloorOwnerParticipant
            if (participant != null) {
                // The pair exists only when a previous owner is recorded, but the timestamp inside
                // it can still be null.
                return Pair.create(participant, previousFloorOwnerTimeStamp)
            }
            return null
        }

    /**
     * Gets current floor state
     * @return the current floor state
     */
    val currentFloorState: FloorControl.State
        get() = if (isSessionRunning) monpCall!!.floorState else FloorControl.State.INACTIVE

    /** Whether the floor is taken by an owner the stack did not name (set by FloorControlEventHandler2). */
    var isUnknownFloorOwner: Boolean = false

    /**
     * Gets the identity of the current floor owner
     *
     * @return NULL in case no user holds the floor.
     */
    val floorOwner: String?
        get() = if (isSessionRunning) call!!.floorOwner else null

    /**
     * @return is customer in pending request mode.
     */
    val isPendingMode: Boolean
        get() = currentFloorState == FloorControl.State.PENDING_REQUEST

    /**
     * @return value of User Talking
     */
    val isPocTalking: Boolean
        get() = !StringUtils.isBlank(floorOwner) || floorOwnerTalking || iAmTalking()

    /**
     * @return value of MyTalking
     */
    fun iAmTalking(): Boolean {
        // When no session runs, currentFloorState is INACTIVE, so this returns false.
        return currentFloorState == FloorControl.State.HAS_PERMISSION
    }

    /**
     * Gets the identifier of the local User
     * @return the identifier of the local User
     */
    override fun getLocalID(): String {return parameters!!.to}

    /**
     * @return state of push to talk button
     * @see com.dormeren.smartms.voip.call.FloorControl.State
     */
    val pushButtonState: Int
        get() {
            // The code depends on the floor state: HAS_PERMISSION gives 2, PENDING_REQUEST gives 4
            // and PENDING_RELEASE gives 1. Any unlisted state, including the INACTIVE returned
            // when no session runs, gives 8.
            val floorState = currentFloorState
            Logger.d(Pair.create("STWDMChannel", "getPushButtonState"), "VOIP", "current floorState = $floorState")
            when (floorState) {
                FloorControl.State.HAS_NO_PERMISSION -> {
                    // Nobody owns the floor and nobody is marked as talking, so the button is 1
                    // whatever the request rights are.
                    if (StringUtils.isBlank(floorOwner) && !floorOwnerTalking) {
                        return 1
                    }
                    // Reached only in HAS_NO_PERMISSION, which currentFloorState can report only
                    // while isSessionRunning holds. The result is 1 when the stack still allows a
                    // request and 3 when it does not.
                    val hasPermissionToRequestFloor = monpCall!!.hasPermissionToRequestFloor()
                    Logger.d(Pair.create("STWDMChannel", "getPushButtonState"), "VOIP",
                        "hasPermissionToRequestFloor = $hasPermissionToRequestFloor")
                    return if (hasPermissionToRequestFloor) {
                        1
                    } else 3
                }
                FloorControl.State.HAS_PERMISSION -> return 2
                FloorControl.State.PENDING_REQUEST -> return 4
                FloorControl.State.PENDING_RELEASE -> return 1
                else -> return 8
            }
        }

    /**
     * Gives 6 when no session runs, the same value toFloorStateValue returns for unlisted states.
     * Otherwise the stack's previous state is mapped; for example, PENDING_REQUEST gives 3.
     */
    val previousFloorStateValue: Int
        get() = if (!isSessionRunning) 6 else toFloorStateValue(if (isSessionRunning) call!!.previousFloorState else FloorControl.State.INACTIVE)

    /**
     * Return floorDenyReason
     * @return floorDenyReason
     */
    val floorDenyReasonValue: Int
        get() {
                // Each listed DenyReason gets a fixed code: ANOTHER_CLIENT_HAS_PERMISSION is 1 and
                // so on up to OTHER as 8. Any reason not listed gives 9.
                val floorDenyReason = call!!.floorDenyReason
                when (floorDenyReason) {
                    FloorControl.DenyReason.ANOTHER_CLIENT_HAS_PERMISSION -> return 1
                    FloorControl.DenyReason.INTERNAL_SERVER_ERROR -> return 2
                    FloorControl.DenyReason.ONLY_ONE_PARTICIPANT -> return 3
                    FloorControl.DenyReason.RETRY_AFTER_TIMER_NOT_EXPIRED -> return 4
                    FloorControl.DenyReason.RECEIVE_ONLY -> return 5
                    FloorControl.DenyReason.NO_RESOURCES -> return 6
                    FloorControl.DenyReason.QUEUE_FULL -> return 7
                    FloorControl.DenyReason.OTHER -> return 8
                    else -> return 9
                }
        }

    /**
     * The channel is marked outgoing at construction, and the caller participant is built from the
     * account user name.
     */
    constructor(context: Context, monpCall: Call, parameters: Parameters) : super(context, monpCall, parameters) {
        this.monpCall = monpCall
        mIsOutgoing = true
        // Uses the same to field that getLocalID returns, so the session id and the local id start
        // out equal.
        mSessionId = this.parameters?.to
        initializeCallEventHandler()
        // create caller participant
        mCallerParticipant = constructVoipParticipant(AccountManager.getUserName(SdkEnvironment.getContext()!!),
            null,
            null,
            null,
            1)
        // use the default speaker state of an outgoing call
        setSpeakerState(AudioHelper.getDefaultSpeakerState(this))
    }


    /**
     * Method to know whether the user has permission to request floor or not.
     * @return false if the session is not running, else whether the call allows requesting the floor
     */
    fun hasPermissionToRequestFloor(): Boolean {
        // Returns false instead of touching call when no session runs. pushButtonState instead
        // asks monpCall directly, because its branch already implies a running session.
        return if (isSessionRunning) call!!.hasPermissionToRequestFloor() else false
    }


    /**
     * Method to launch EventHandler of Custom Floor Control Call.
     *
     * @see com.dormeren.smartms.voip.call.FloorControlEventHandler
     */
    override fun initializeCallEventHandler() {
        // Runs the superclass setup first, then installs on call a floor control handler built
        // with this channel.
        super.initializeCallEventHandler()
        call!!.setFloorControlEventHandler(FloorControlEventHandler2(this))
    }



    /**
     * Refreshes the audio mode and redirects the audio output to its previous state
     */
    override fun refreshSpeaker() {
        val audioRouter = AudioHelper.instance
        // Refreshes the mode first, then redirects the output back to the state saved earlier.
        audioRouter.refreshAudioMode()
        audioRouter.redirectAudioOutputToPreviousState()
    }


    /**
     * Method called when a VOIP stack calls on the handler will be CONNECTED
     */
    override fun handleEventParticipantJoined(participantId: String?,
                                              participantType: Int,
                                              previousParticipantState: Participant.State,
                                              newParticipantState: Participant.State) {
        Logger.d(Pair.create("STWDMChannel", "handleEventParticipantJoined"),
            "VOIP",
            " ParticipantJoined with previousParticipantState = $previousParticipantState and newParticipantState = $newParticipantState")
        Logger.d(Pair.create("STWDMChannel", "handleEventParticipantJoined"), "VOIP", " status : $status")
        // Any join while status is not 3 moves the stack status to 3, records the start time,
        // notifies CallManager and dispatches the in-call and button events. Once status is 3,
        // this block is skipped.
        if (status != 3) {
            changeStackStatus(3, mIsOutgoing)
            updateCallStartTime()
            CallManager.getInstance().notifySessionInCall(this)
            CallEventBus
                    .dispatch(SessionStateEvents("voip.session.state_incall",
                            sessionIdentifier))
            CallEventBus.dispatch(FloorControlStatus(sessionIdentifier,
                    pushButtonState,
                    "voip.ptt.floor.new_floor.control_status"))
        }
        // When exactly one participant attends, the button state is sent again. If this join also
        // ran the block above, the same status is dispatched twice.
        if (attendingParticipantsCount == 1) {// handle the first participant which join
            CallEventBus.dispatch(FloorControlStatus(sessionIdentifier,
                    pushButtonState,
                    "voip.ptt.floor.new_floor.control_status"))
        }
        // The status updates above still run when the id is null; only the participant
        // notifications below need the id.
        if (participantId == null) {
            Logger.d(Pair.create("STWDMChannel", "handleEventParticipantJoined"), "VOIP", " participantUpdated is null  ")
            return
        }

        // A participant returning from RECONNECTING is reported as connected rather than joined,
        // through both CallManager and the event bus.
        if (previousParticipantState == Participant.State.RECONNECTING) {
            CallManager.getInstance()
                    .notifySessionParticipantConnected(this,
                            participantId,
                            participantType)
            //reporting
            CallEventBus
                    .dispatch(ParticipantEvents("voip.voipParticipant.state_connected",
                            sessionIdentifier,
                            VoipParticipant(participantId,
                                    null,
                                    null,
                                    null,
                                    null,
                                    null,
                                    participantType)))
            //reporting
            if (getCountParticipantByState(Participant.State.ATTENDING) == 1) {
                // This branch counts by the ATTENDING state, while the new-join branch uses
                // countParticipantAttendingInSession and skips large groups.
                CallEventBus.dispatch(FloorControlStatus(sessionIdentifier,
                        pushButtonState,
                        "voip.ptt.floor.new_floor.control_status"))
            }


        }
        else {
            Logger.d(Pair.create("STWDMChannel", "handleEventParticipantJoined"), "VOIP", "  call status  $status")
            CallManager.getInstance().notifySessionParticipantJoined(this, participantId, participantType)
            Logger.d(Pair.create("STWDMChannel", "handleParticipant"), "VOIP",
                "  call status  $status sessionIdentifier $sessionIdentifier participantIdentifier $participantId")
            CallEventBus
                    .dispatch(ParticipantEvents("voip.voipParticipant.state_joined",
                            sessionIdentifier,
                            VoipParticipant(participantId,
                                    null,
                                    null,
                                    null,
                                    null,
                                    null,
                                    participantType)))
            //reporting
            if (!isInLargeGroup && countParticipantAttendingInSession == 1) {
                // Large groups never get this per-join status update; smaller ones get it only
                // when the count is exactly 1.
                CallEventBus.dispatch(FloorControlStatus(sessionIdentifier,
                        pushButtonState,
                        "voip.ptt.floor.new_floor.control_status"))
            }

        }
    }

    /**
     * Method called when a VOIP stack calls on the handler will be DISCONNECT
     */
    override fun handleEventParticipantLeft(participantId: String?,
                                            participantType: Int,
                                            previousParticipantState: Participant.State?,
                                            newParticipantState: Participant.State) {
        if (attendingParticipantsCount == 0) {
            // Sent first whenever no participant attends, before the leave or reconnect is handled
            // below.
            CallEventBus.dispatch(FloorControlStatus(sessionIdentifier,
                    pushButtonState,
                    "voip.ptt.floor.new_floor.control_status"))
        }
        // A drop into RECONNECTING is reported as reconnecting, not as left.
        if (newParticipantState == Participant.State.RECONNECTING) {
            if (participantId != null) {
                CallManager.getInstance().notifySessionParticipantReconnecting(this, participantId, participantType)
                CallEventBus
                        .dispatch(ParticipantEvents("voip.voipParticipant.state_reconnecting",
                                sessionIdentifier,
                                VoipParticipant(participantId, null, null, null, null, null, participantType)))
            }
            //reporting
            if (isAllParticipantReconnecting()) {
                // The status is sent again only once every participant is reconnecting.
                CallEventBus.dispatch(FloorControlStatus(sessionIdentifier,
                        pushButtonState,
                        "voip.ptt.floor.new_floor.control_status"))
            }
        }
        else {
            if (participantId != null) {
                CallManager.getInstance().notifySessionParticipantLeft(this, participantId, participantType)
                CallEventBus
                        .dispatch(ParticipantEvents("voip.voipParticipant.state_left",
                                sessionIdentifier,
                                VoipParticipant(participantId, null, null, null, null, null, participantType)))
            }
            //reporting
            if (!isInLargeGroup && countParticipantAttendingInSession == 0) {
                // Mirrors the join branch: outside large groups, the status is sent again when the
                // attending count reaches 0.
                CallEventBus.dispatch(FloorControlStatus(sessionIdentifier,
                        pushButtonState,
                        "voip.ptt.floor.new_floor.control_status"))
            }

        }
    }


    /**
     * Method called when a VOIP stack calls on the handler will be REACHED
     */
    override fun handleEventParticipantReached(participantId: String?,
                                               participantType: Int,
                                               state: Participant.State?) {

    }

    /**
     * Method called when a call for a session is refused
     */
    override fun handleEventParticipantRefused(participantId: String?,
                                               participantType: Int,
                                               state: Participant.State?) {

    }

    /**
     * Method called when a VOIP stack calls on the handler will be ON_HOLD
     */
    override fun handleEventParticipantOnHold(participantId: String?,
                                              participantType: Int,
                                              state: Participant.State?) {

    }

    /**
     * Method called when a VOIP stack calls on the handler will be ON_RESUME
     */
    override fun handleEventParticipantOnResume(participantId: String?,
                                                participantType: Int,
                                                state: Participant.State?) {
    }

    /**
     * Method called when a VOIP stack calls on the handler will be FIRST_PARTICIPANT_REACHED
     * Not used
     */
    override fun handleEventFirstParticipantReached(participantId: String?,
                                                    participantType: Int,
                                                    state: Participant.State?) {

    }

    /**
     * Method to know whether the session should be stopped when no participant is left.
     *
     * @return false : stop session is not treated
     */
    override fun needStopSessionWhenNoMoreParticipant(): Boolean {
        // False asks the caller not to stop the session when the participant count drops to zero.
        return false
    }


    /**
     * Method to ask for floor.
     * Requires the audio recording permission.
     */
    fun requestMediaBurst(callback: CompletionCallback): Boolean {
        // Without microphone permission the request fails with error 5 and returns false before
        // the stack is touched.
        if (!CommonUtil.checkPermissionGranted(SdkEnvironment.getContext()!!,
                        Manifest.permission.RECORD_AUDIO)) {
            Logger.w(Pair.create("STWDMChannel", "requestMediaBurst"), "VOIP", "Request microphone permission for marshmallow device")
            CallErrorReporter.reportError(5,
                    "Audio permission is required"
                    , callback)
            return false
        }
        val isSessionRunning = isSessionRunning
        // requestFloor is called only while a session runs.
        val requestMediaBurst = if (isSessionRunning) call!!.requestFloor() else false
        Logger.d(Pair.create("STWDMChannel", "requestMediaBurst"), "VOIP", "requestMediaBurst = $requestMediaBurst , isSessionRunning = $isSessionRunning")
        // The callback completes as soon as requestFloor returns true, not on a later grant event.
        // A false result reports error 12.
        if (requestMediaBurst) {
            callback.onCompletion(this)
        } else {
            CallErrorReporter.reportError(12,
                    "Media burst request failed",
                    callback)
        }
        return requestMediaBurst
    }


    /**
     * Puts the session on hold, releasing the floor first if the user is talking.
     */
    override fun putOnHold() {
        // Returns early when already on hold, so the status is not sent again.
        if (iAmOnHold()) {
            Logger.d(Pair.create("STWDMChannel", "putOnHold"), "VOIP", "stack is already on hold")
            return
        }
        if (iAmTalking()) {
            // The floor is released before the hold. No callback is passed, so a failed release is
            // only logged.
            releaseFloor(null)
        }
        super.putOnHold()
        // Sent after super.putOnHold, so pushButtonState is read in the state after holding.
        CallEventBus.dispatch(FloorControlStatus(sessionIdentifier,
                pushButtonState,
                "voip.ptt.floor.new_floor.control_status"))

    }

    /**
     * Resumes the session and reports the floor control status if it is no longer on hold.
     */
    override fun resumeSession() {
        super.resumeSession()
        // Nothing is dispatched if the session is still on hold after the resume.
        if (!iAmOnHold()) {
            CallEventBus.dispatch(FloorControlStatus(sessionIdentifier,
                    pushButtonState,
                    "voip.ptt.floor.new_floor.control_status"))
        }
    }


    /**
     * Method to launch when push to talk button released
     */
    fun releaseFloor(callback: CompletionCallback?) {
        val isSessionRunning = isSessionRunning
        // A release is attempted only while a session runs; otherwise it counts as a failure.
        var releaseMediaBurst = if (isSessionRunning) call!!.releaseFloor() else false
        if (releaseMediaBurst) {
            // On success, the granted timer stops and CallManager receives the button state as
            // read after the release.
            stopPocFloorGrantedTimer()
            CallManager.getInstance().notifyFloorControlRelease(this, pushButtonState)
            releaseMediaBurst = true
        }
        Logger.i(Pair.create("STWDMChannel", "releaseMediaBurst"), "VOIP", "releaseMediaBurst = $releaseMediaBurst")
        if (releaseMediaBurst) {
            if (callback != null) {
                callback.onCompletion(this)
            }
        }
        else {
            // A failure is reported only when a callback is given; putOnHold passes null, so its
            // failures are only logged.
            if (callback != null) {
                CallErrorReporter.reportError(12,
                        "Media burst release failed",
                        callback)
            }
        }
    }

    /**
     * Method to treat end call event.
     *
     * @param stopReason : identifier of the stop reason
     */
    override fun handleSessionStopped(stopReason: Int, forced: Boolean) {
        // Walkie-talkie state is torn down before the session is removed and the audio is reset.
        WalkieTalkieHelper.deinitWT()
        Logger.d(Pair.create("STWDMChannel", "handleSessionStopped"), "VOIP", "stopReason : $stopReason")
        //first remove voip session before set normal audio mode
        VoipSessionManager.getInstance().removeVoipSession(mContext, this)
        // The proximity sensor and the normal audio mode are reset only after the session has been
        // removed, in the order the comment above requires.
        enableProximitySensor(false)
        val audioRouter = AudioHelper.instance
        audioRouter.setNormalAudioMode()
        // Both timers stop, and the previous owner is cleared, so
        // previousFloorOwnerParticipantAndTimeStamp returns null afterwards.
        stopPocFloorGrantedTimer()
        stopPocFloorCounterTimer()
        mIsReconnecting = false
        previousFloorOwnerTimeStamp =  null
        previousFloorOwnerParticipant =  null
        VoipSessionManager.getInstance()
        audioRouter.notifyVolumeControlStreamChanged()
        mCallTimerManager.stop()
        // The channel record is marked inactive before the status moves to 4 and the stop event is
        // dispatched.
        updateEndCallStatus(stopReason)
        changeStackStatus(4, mIsOutgoing)
        Logger.d(Pair.create("STWDMChannel", "handleSessionStopped"), "VOIP",
                " for call with localId $localID and sessionId $sessionID")
        //report the end call
        CallEventBus
                .dispatch(SessionStoppedEvent(sessionIdentifier, stopReason, currentCallType))
        // The active calls are counted only after the cleanup for this session id.
        CallEventBus.handleSessionCleanup(sessionID)
        val sessionNumber = CallEventBus.countActiveCalls()
        Logger.d(Pair.create("STWVoipCall", "handleStackStopped"),
                "VOIP",
                "sessionNumber =$sessionNumber")
        if (sessionNumber == 0) {//means no other session is running
            // The communication device is cleared only when the count is 0, so another live call
            // keeps its routing.
            AudioOutputManager.lazyAudioOutputState.value.clearCommunicationDevice()
        }
    }

    /**
     * Method to treat the start of the outgoing session
     */
    override fun handleOutgoingSessionStarted() {
        val localID = localID
        Logger.d(Pair.create("STWDMChannel", "handleOutgoingSessionStarted"), "VOIP", "localId = $localID")
        // A blank local id skips the channel update, the status change and the start time. The
        // priorities map, the counter timer and the status dispatch still run.
        if (!StringUtils.isBlank(localID)) {
            val voipChannelItem = CacheHolder.getInstance().getVoipChannelByGroupId(localID)
            if (voipChannelItem != null) {
                // The end date is set about 1 ms after the start date. updateEndCallStatus
                // overwrites it with the real end time when the session stops.
                voipChannelItem._setLastActivationStartDate(System.currentTimeMillis().toString())
                voipChannelItem._setLastActivationEndDate((System.currentTimeMillis() + 1).toString())
                // Sets 1 here; updateEndCallStatus writes 0 when the session ends.
                voipChannelItem._setActiveChannel(1)
                // The cached item is changed in place, then written to the data provider through
                // the mapper.
                VoipChannelDataProvider.updateVoipChannel(mContext, with(VoipChannelMapper) { voipChannelItem.toVoipChannelEntity() })
            }
            changeStackStatus(3, true)
            updateCallStartTime()
        }
        initWTPrioritiesMap()
        // The counter runs only when someone other than the local user holds or talks on the floor
        // at start.
        if (!iAmTalking() && isPocTalking) {
            Logger.d(Pair.create("STWDMChannel", "handleOutgoingSessionStarted"), "VOIP", "start PocFloorCounterTimer ")
            startPocFloorCounterTimer()
        }

        // Dispatched even when localID is blank.
        CallEventBus.dispatch(FloorControlStatus(sessionIdentifier,
                pushButtonState,
                "voip.ptt.floor.new_floor.control_status"))
    }

    /**
     * Reports the floor control status once the stack is connected
     */
    override fun onVoipStackStatusChanged(previousStatus: Int, newStatus: Int) {
        // Only a change to status 3 is reported; every other transition is ignored here.
        when (newStatus) {
            3 -> CallEventBus.dispatch(FloorControlStatus(sessionIdentifier,
                    pushButtonState,
                    "voip.ptt.floor.new_floor.control_status"))
        }

    }

    override fun startSession() {
        Logger.d(Pair.create("STWDMChannel", "startSession"), "VOIP", "Start session ")
        // status is set to 2 and the audio output is initialised before super.startSession runs.
        // The call timer starts after it.
        status = 2
        AudioHelper.instance.initAudioOutput(this)
        super.startSession()
        mCallTimerManager.start()
        Logger.d(Pair.create("STWDMChannel", "startSession"), "VOIP", "sessionIdentifier = $sessionIdentifier")
    }

    /**
     * Update the end call status for a given session:
     * sets the last activation end date and deactivates the voip channel.
     * @param endCallStatus :the new current end call status
     */
    override fun updateEndCallStatus(endCallStatus: Int) {
        Logger.d(Pair.create("STWDMChannel", "updateEndCallStatus"), "VOIP", " end call status $endCallStatus")
        val localID = localID
        // Without a local id, the channel record cannot be looked up, so nothing is written.
        if (StringUtils.isBlank(localID)) {
            Logger.e(Pair.create("STWDMChannel", "updateEndCallStatus"), "VOIP", " localId is null")
            return
        }

        val voipChannelItem = CacheHolder.getInstance().getVoipChannelByGroupId(localID)

        if (voipChannelItem != null) {
            // Replaces the provisional end date written in handleOutgoingSessionStarted.
            voipChannelItem._setLastActivationEndDate(System.currentTimeMillis().toString())
            voipChannelItem._setActiveChannel(0)
            VoipChannelDataProvider.updateVoipChannel(mContext, with(VoipChannelMapper) { voipChannelItem.toVoipChannelEntity() })
        }

    }

    /**
     * Called after a successful release and in handleSessionStopped.
     */
    fun stopPocFloorGrantedTimer() {
        if (floorGrantedTimer != null) {
            floorGrantedTimer.stop()
        }
    }


    /**
     * Restarts rather than adds a run: any running count is stopped before a new one starts for
     * localID.
     */
    fun startPocFloorCounterTimer() {
        stopPocFloorCounterTimer()
        // floorTimeSinceLastEvent is only logged here; it is not passed to the timer.
        Logger.d(Pair.create("STWDMChannel", "startPocFloorCounterTimer"), "VOIP", " floorTimeSinceLastEvent = ${monpCall!!.floorTimeSinceLastEvent}")
        if (floorCounterTimer != null) {
            floorCounterTimer.start(localID)
        }
    }

    fun stopPocFloorCounterTimer() {
        if (floorCounterTimer != null) {
            floorCounterTimer.stop()
        }
    }

    /**
     * Always returns false for any camera, since this session is audio only.
     */
    override fun setVideoCameraId(camera: STWCamera): Boolean {
        return false
    }

    companion object {

        /**
         * Maps each floor state to a fixed integer code. The codes do not follow the order of the
         * cases: PENDING_REQUEST is 3 and HAS_PERMISSION is 4. Any unlisted state, such as
         * INACTIVE, gives 6, the value previousFloorStateValue uses when no session runs.
         */
        fun toFloorStateValue(state: FloorControl.State): Int {
            when (state) {
                FloorControl.State.START_STOP -> return 1
                FloorControl.State.HAS_NO_PERMISSION -> return 2
                FloorControl.State.HAS_PERMISSION -> return 4
                FloorControl.State.PENDING_REQUEST -> return 3
                FloorControl.State.PENDING_RELEASE -> return 5
                else -> return 6
            }
        }
    }
}
