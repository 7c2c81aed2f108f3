package com.dormeren.smartms.lib.core.network.voip

import android.content.ContentValues
import android.content.Context
import android.util.Pair
import core.SdkEnvironment
import app.call5.CallManager
import com.dormeren.smartms.lib.core.api_ktx.call.events.ParticipantEvents
import com.dormeren.smartms.lib.core.api_ktx.call.events.ParticipantLeftEvent
import com.dormeren.smartms.lib.core.api_ktx.call.events.SessionStateEvents
import com.dormeren.smartms.lib.core.api_ktx.call.events.SessionStoppedEvent
import com.dormeren.smartms.lib.core.api_ktx.call.model.VoipParticipant
import com.dormeren.smartms.lib.core.api_ktx.emergency.events.EmergencyEvents
import com.dormeren.smartms.lib.core.data.item.PhoneItem
import com.dormeren.smartms.lib.core.data.provider.VoipSessionProvider
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.voip.Call
import com.dormeren.smartms.voip.call.Parameters
import com.dormeren.smartms.voip.call.Participant
import app.emergency7.emergencyAlertOnSync
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import emergency3.EmergencyEventBus
import app.voip2.CallManager as CallEventBus
import app.geolocation.GeolocationManager
import app.eventbus.MessageEventBusService
import app.eventbus.MessageEvent
import v4.AudioDeviceConfig
import utils.EmergencyAmbientListeningPrefs
import app.media.AudioHelper
import app.util.StringUtils
import java.util.Date

/**
 * STW Ambient listening call
 */
open class STWAmbientListeningCall : AbstractVoipCall {

    /**
     * Instantiates a new Stw ambient listening call.
     *
     * @param context                the context
     * @param voipCall               the voip call
     * @param isOutgoing             the is outgoing
     * @param parameters             the parameters
     * @param localId                the local id
     * @param targetedPhoneAccount   the targeted phone account
     * @param longitude              the longitude
     * @param isEmergencyCall        the is emergency call
     * @param isGeolocationEmergency the is geolocation emergency
     * @param callType               the call type
     * @param emergencyId            the emergency id
     * @param uuid                   the uuid
     */
    constructor(context: Context, voipCall: Call, isOutgoing: Boolean, parameters: Parameters,
                localId: String?, targetedPhoneAccount: PhoneItem?, longitude: Double, isEmergencyCall: Boolean,
                isGeolocationEmergency: Boolean, callType: Int, emergencyId: Double,
                uuid: String?) : super(context, voipCall, isOutgoing, parameters, localId,
            targetedPhoneAccount, longitude, isEmergencyCall, isGeolocationEmergency,
            callType, emergencyId, uuid)

    /**
     * Instantiates a new Stw ambient listening call.
     *
     * @param context                the context
     * @param voipCall               the voip call
     * @param isOutgoing             the is outgoing
     * @param parameters             the parameters
     * @param endCallStatus          the end call status
     * @param callerParticipant      the caller participant
     * @param participantsByState    the participants by state
     * @param isGeolocationEmergency the is geolocation emergency
     * @param sessionId              the session id
     */
    constructor(
        context: Context, voipCall: Call, isOutgoing: Boolean,
        parameters: Parameters, endCallStatus: Int?,
        callerParticipant: VoipParticipant,
        participantsByState: MutableMap<com.dormeren.smartms.voip.call.Participant.State, MutableList<VoipParticipant>>,
        isGeolocationEmergency: Boolean,
        sessionId: Int?) : super(context, voipCall, isOutgoing,
            parameters, endCallStatus, callerParticipant, participantsByState,
            isGeolocationEmergency, sessionId)

    companion object {

        private const val CLASS_NAME = "STWAmbientListeningCall"

    }

    /**
     * The session ends itself on the last participant leaving or refusing only while
     * SipStackHolder.stack is null; once a stack exists, those events are reported as participant
     * events instead.
     */
    override fun needStopSessionWhenNoMoreParticipant(): Boolean {
        return AudioDeviceConfig.stopCallTimer == null
    }

    override fun handleEventParticipantTransfer(endCallStatus: Int) {
        // not used in ambient listening
    }

    /**
     * Kept as an override but adds nothing to the parent behaviour.
     */
    override fun resumeSession() {
        super.resumeSession()
    }

    /**
     * The audio mode is refreshed before the output is redirected, so the previous output is
     * restored under the current mode.
     */
    override fun refreshSpeaker() {
        AudioHelper.instance.refreshAudioMode()
        AudioHelper.instance.redirectAudioOutputToPreviousState()
    }

    override fun onVoipStackStatusChanged(oldStatus: Int, newStatus: Int) {

    }

    /**
     * Starts a voip session and logs the process.
     * <p/>
     * Changes the session status to calling (2) and initializes the audio
     * output.
     * <p/>
     * The session proper start is then delegated to the parent class.
     */
    override fun startSession() {
        // Without a voip call the status stays unchanged and the parent start is skipped, so no
        // session is started.
        Logger.d(Pair.create(CLASS_NAME, "startSession"), "VOIP|VOIP_STACK", "Start session ambient listening ")
        if (mVoipCall != null) {
            // Status 2 is set before the audio output is initialised, so the audio router sees
            // this call as calling.
            status = 2
            AudioHelper.instance.initAudioOutput(this)
            super.startSession()
        } else {
            Logger.e(Pair.create<String, String>(CLASS_NAME, "startSession"), "VOIP", " voip stack is null")
        }
    }

    /**
     * Handles a SIP participant joining and logs the process.
     * <p/>
     * Changes the session status to in call (3) when the call is established.
     *
     * @param participantId            the SIP id of the participant to be handled.
     * @param state                    the state of the participant to be handled
     * @param previousParticipantState the previous state of the participant
     * @param newParticipantState      the new state of the participant
     */
    override fun handleEventParticipantJoined(participantId: String, state: Int,
                                              previousParticipantState: Participant.State?,
                                              newParticipantState: Participant.State) {
        Logger.d(Pair.create(CLASS_NAME, "handleEventParticipantJoined"), "VOIP|VOIP_AmbientListening",
            " ParticipantJoined with previousParticipantState = $previousParticipantState and newParticipantState = $newParticipantState")
        // A participant coming back from RECONNECTING is reported as connected, not joined, and
        // the in call transition is not repeated.
        if (previousParticipantState === Participant.State.RECONNECTING) {
            CallManager.getInstance().notifyParticipantConnected(this, participantId, state)
            CallManager.getInstance().notifySessionParticipantConnected(this, participantId, state)
            CallEventBus.dispatch(ParticipantEvents("voip.voipParticipant.state_connected", sessionIdentifier, VoipParticipant(participantId, null, null, null, null, null, state)))
        } else {
            Logger.d(Pair.create(CLASS_NAME, "handleEventParticipantJoined"), "VOIP|VOIP_AmbientListening",
                "  call status  $status")
            // Only the first join moves the session to in call (3); later joins keep the original
            // start time and running timer.
            if (status != 3) {
                changeStackStatus(3, mIsOutgoing)
                updateCallStartTime()
                mCallTimerManager.start()
                CallManager.getInstance().notifySessionInCall(this)
                CallEventBus.dispatch(SessionStateEvents("voip.session.state_incall", sessionIdentifier))
            }
            CallManager.getInstance().notifyParticipantJoined(this, participantId, state)
            CallManager.getInstance().notifySessionParticipantJoined(this, participantId, state)
            CallEventBus.dispatch(ParticipantEvents("voip.voipParticipant.state_joined", sessionIdentifier, VoipParticipant(participantId, null, null, null, null, null, state)))
        }

    }

    /**
     * Handles a SIP participant dropping the call.
     * <p/>
     * If the participant is reconnecting, it is notified as such. If the
     * session has to stop and has no other participants, the session is
     * ended. Otherwise the participant is notified as left.
     *
     * @param participantId            the SIP id of the participant to be handled
     * @param state                    the state of the participant to be handled
     * @param previousParticipantState the previous state of the participant
     * @param newParticipantState      the new state of the participant
     */
    override fun handleEventParticipantLeft(participantId: String, state: Int,
                                            previousParticipantState: Participant.State?,
                                            newParticipantState: Participant.State) {

        // A reconnecting participant is not treated as gone, so the session stays open even when
        // it was the last one.
        if (newParticipantState === Participant.State.RECONNECTING) {
            CallManager.getInstance().notifyParticipantReconnecting(this, participantId, state)
            CallManager.getInstance().notifySessionParticipantReconnecting(this, participantId, state)
            CallEventBus.dispatch(ParticipantEvents("voip.voipParticipant.state_reconnecting", sessionIdentifier, VoipParticipant(participantId, null, null, null, null, null, state)))
        } else if (needStopSessionWhenNoMoreParticipant() && isSessionWithNoOtherParticipant) {
            // The left event is sent only for a HUNGUP participant; any other final state ends the
            // session without it.
            if (newParticipantState === Participant.State.HUNGUP) {
                CallManager.getInstance().notifySessionParticipantLeft(this, participantId, state)
                CallEventBus.dispatch(ParticipantEvents("voip.voipParticipant.state_left", sessionIdentifier, VoipParticipant(participantId, null, null, null, null, null, state)))
            }
            // Ending the session is left to endSession, which is expected to report the stop.
            this.endSession()
        } else {
            CallManager.getInstance().notifyParticipantLeft(this, participantId, state)
            CallManager.getInstance().notifySessionParticipantLeft(this, participantId, state)
            CallEventBus.dispatch(ParticipantEvents("voip.voipParticipant.state_left", sessionIdentifier, VoipParticipant(participantId, null, null, null, null, null, state)))
        }

    }

    /**
     * Handles a SIP participant being put on hold.
     *
     * @param participantId       the SIP id of the participant to be handled.
     * @param state               the state of the participant to be handled
     * @param previousParticipantState the previous state of the participant
     */
    override fun handleEventParticipantOnHold(participantId: String, state: Int,
                                              previousParticipantState: Participant.State?) {
        // When the whole session is on hold, a single session event replaces the per participant
        // event.
        if (isSessionOnHold) {
            CallManager.getInstance().notifySessionOnHold(this)
            CallEventBus.dispatch(SessionStateEvents("voip.session.state_onhold", sessionIdentifier))
        } else {
            CallManager.getInstance().notifyParticipantOnHold(this, participantId, state)
            CallManager.getInstance().notifySessionParticipantOnHold(this, participantId, state)
            CallEventBus.dispatch(ParticipantEvents("voip.voipParticipant.state_onhold", sessionIdentifier, VoipParticipant(participantId, null, null, null, null, null, state)))
        }

    }

    /**
     * Handles a SIP participant being resumed.
     *
     * @param participantId       the SIP id of the participant to be handled.
     * @param state               the state of the participant to be handled
     * @param previousParticipantState the previous state of the participant
     */
    override fun handleEventParticipantOnResume(participantId: String, state: Int,
                                                previousParticipantState: Participant.State?) {

        // Resume events are ignored while this side holds the call itself.
        if (iAmOnHold()) {
            Logger.d(Pair.create(CLASS_NAME, "handleEventParticipantOnResume"), "VOIP|VOIP_AmbientListening",
                "session is already on hold abort event : ")
        } else {
            val countParticipantAttended = getCountParticipantByState(Participant.State.ATTENDING)
            // Exactly one attending participant means the session as a whole has resumed; with
            // more, only this participant is reported.
            if (countParticipantAttended == 1) {
                CallManager.getInstance().notifySessionResumed(this)
                CallEventBus.dispatch(SessionStateEvents("voip.session.state_resumed", sessionIdentifier))
            } else {
                CallManager.getInstance().notifyParticipantResumed(this, participantId, state)
                CallManager.getInstance().notifySessionParticipantResumed(this, participantId, state)
                CallEventBus.dispatch(ParticipantEvents("voip.voipParticipant.state_resumed", sessionIdentifier, VoipParticipant(participantId, null, null, null, null, null, state)))
            }
        }


    }

    override fun handleReconnecting() {

        Logger.i(Pair.create(CLASS_NAME, "handleReconnecting"),
            "VOIP|VOIP_AmbientListening",
            "session is reconnecting")
        // Repeated reconnecting callbacks are dropped until handleSessionStopped clears the flag,
        // so listeners are told once.
        if (mIsReconnecting) return
        if (mVoipCall != null) {
            Logger.i(
                Pair.create(CLASS_NAME, "handleReconnecting"),
                "VOIP|VOIP_AmbientListening", "reconnecting configured timeout is : "
                    + mVoipCall.autoreconnectionTimeout + " sec")
        }
        mIsReconnecting = true
        val callSessionManager = VoipSessionManager
            .getInstance()
        // 118: session reconnecting message
        MessageEventBusService.getInstance().post(
            MessageEvent(118,
                sessionIdentifier))
        CallManager.getInstance().notifySessionReconnecting(this)
        CallEventBus.dispatch(SessionStateEvents("voip.session.state_reconnecting", sessionIdentifier))

    }

    /**
     * Handles a SIP participant being reached for the first time.
     * <p/>
     * Builds the emergency service message from the voip session of this call.
     *
     * @param participantId       the SIP id of the participant to be handled.
     * @param state               the state of the participant to be handled
     * @param previousParticipantState the previous state of the participant
     */
    override fun handleEventFirstParticipantReached(participantId: String, state: Int,
                                                    previousParticipantState: Participant.State?) {
        Logger.d(Pair.create(CLASS_NAME, "handleEventFirstParticipantReached"), "VOIP|VOIP_AmbientListening",
            " ParticipantReached with previousParticipantState = $previousParticipantState and isParticipantReachedReceived = $isParticipantReachedReceived")

        // The emergency service message is built only on the first reach;
        // isParticipantReachedReceived is not set here.
        val participantFirstReached = !this.isParticipantReachedReceived
        if (participantFirstReached) {

            val sessionDAO = VoipSessionProvider.instance.getVoipSessionByLocalId(localID)
            if (sessionDAO == null) {
                Logger.d(
                    Pair.create(CLASS_NAME, "constructAmbientListeningServiceMessageAlertOn"),
                    "MESSAGE", "voipSessionItem  null")
                // Without a stored session there is no caller or message id, so no message is
                // built.
                return
            }
            val threadIdString = EmergencyAmbientListeningPrefs.getEmergencyThreadId()
            if (threadIdString.isEmpty()) {
                Logger.d(
                    Pair.create(CLASS_NAME, "constructAmbientListeningServiceMessageAlertOn"),
                    "MESSAGE", "threadId  is empty")
                // An empty thread id would make toInt throw, so the message is skipped.
                return
            }
            // One millisecond is added so the message sorts just after the call was received, for
            // example 1000 becomes 1001.
            var receiveCallTime = System.currentTimeMillis() + 1
            if (sessionDAO.receiveCallTime != null) {
                // The stored time must be a decimal number of milliseconds, otherwise parseLong
                // throws.
                receiveCallTime = java.lang.Long.parseLong(sessionDAO.receiveCallTime) + 1
            }
            val receiverAdditionalInSessionId = sessionDAO.serverMessageId
            SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) { emergencyAlertOnSync(threadIdString.toInt(),
                sessionDAO.caller, Date(receiveCallTime), receiverAdditionalInSessionId,
                false) }

        }
    }

    /**
     * Logs a SIP participant being reached.
     *
     * @param participantId       the SIP id of the participant to be handled.
     * @param state               the state of the participant to be handled
     * @param previousParticipantState the previous state of the participant
     */
    override fun handleEventParticipantReached(participantId: String, state: Int,
                                               previousParticipantState: Participant.State?) {
        Logger.d(Pair.create(CLASS_NAME, "handleEventParticipantReached"), "VOIP|VOIP_AmbientListening",
            " ParticipantReached with previousParticipantState = $previousParticipantState and isParticipantReachedReceived = $isParticipantReachedReceived")
    }

    /**
     * Handles a SIP participant refusing the call and logs the process.
     * <p/>
     * If the session has to stop and has no other participants, the call is
     * stopped, its end call status is stored and the session stop is
     * dispatched.
     * <p/>
     * Otherwise the participant is notified as refused.
     *
     * @param participantId       the SIP id of the participant to be handled
     * @param state               the state of the participant to be handled
     * @param previousParticipantState the previous state of the participant
     */
    override fun handleEventParticipantRefused(participantId: String, state: Int,
                                               previousParticipantState: Participant.State?) {
        Logger.d(Pair.create(CLASS_NAME, "handleEventParticipantRefused"), "VOIP|VOIP_AmbientListening",
            "send action VOIP_PARTICIPANT_REFUSED, newParticipantState = "
                + previousParticipantState)
        // The refused end of the last participant stops the whole call and is recorded as a
        // session stop.
        if (needStopSessionWhenNoMoreParticipant() && isSessionWithNoOtherParticipant) {
            if (mVoipCall != null) {
                mVoipCall.stop()
            }
            // The !! throws if the previous state has no mapped end status, including a null state
            // mapped to "null".
            val endCallStatus = ParticipantStateCodes.stateCodes[previousParticipantState.toString()]!!
            val voipSessionItem = VoipSessionProvider.instance.getVoipSessionByLocalId(localID)
            val values = ContentValues()
            values.put("end_call_status", endCallStatus)
            // The update runs before the null check, so it is given the lookup result even when
            // that is null.
            VoipSessionProvider.instance.updateVoipSession(mContext, voipSessionItem, values)
            if (voipSessionItem == null) {
                Logger.w(
                    Pair.create(CLASS_NAME, "handleEventParticipantRefused"),
                    "VOIP|VOIP_AmbientListening", " voipSessionItem is null")
                return
            }
            Logger.w(
                Pair.create(CLASS_NAME, "handleEventParticipantRefused"),
                "VOIP|VOIP_AmbientListening", " dispatch event stopped with reason $endCallStatus")
            voipSessionItem.endCallStatus = endCallStatus
            CallManager.getInstance().notifySessionStopped(voipSessionItem)

            val threadId = this.threadId.toString()
            Logger.d(
                Pair.create("EmergencyAmbientListeningSync", "dispatchConstructServiceMessageOn"),
                "EMERGENCY", "dispatch emergency ambient listening state changed : STARTED")
            val emergencyAmbientListeningEventState = EmergencyEvents.EmergencyAmbientListeningEvents.EmergencyStateChanged(
                threadId,
                0)
            EmergencyEventBus.dispatchEvent(emergencyAmbientListeningEventState)

            CallEventBus.dispatch(SessionStoppedEvent(sessionIdentifier, endCallStatus, getCurrentCallType()))
        } else {
            // Any other refusal is reported with a code derived from the participant's previous
            // state.
            val stateCode = ParticipantStateCode.fromState(previousParticipantState).code
            CallManager.getInstance().notifyParticipantRefused(this, participantId, stateCode, state)
            CallManager.getInstance().notifySessionParticipantRefused(this, participantId, stateCode, state)
            CallEventBus.dispatch(ParticipantLeftEvent("voip.voipParticipant.state_refused", sessionIdentifier, VoipParticipant(participantId, null, null, null, null, null, state), stateCode))
        }
    }

    /**
     * Logs an incoming SIP session starting.
     */
    override fun handleIncomingSessionStarted() {
        Logger.d(Pair.create<String, String>(CLASS_NAME, "handleIncomingSessionStarted"), "VOIP|VOIP_Call", "handleIncomingSessionStarted ")
    }

    override fun handleSessionUpdated(call: STWVCall) {

    }

    /**
     * Handles an outgoing SIP session starting and logs the process.
     * <p/>
     * Stores the session id in the voip session of this call when it has
     * none yet.
     */
    override fun handleOutgoingSessionStarted() {
        val voipSessionId = localID

        // A blank local id cannot locate the stored session, so nothing is updated.
        if (!StringUtils.isBlank(voipSessionId)) {
            val session = VoipSessionProvider.instance.getVoipSessionByLocalId(voipSessionId)

            // An existing session id is never overwritten; only the first outgoing start stores
            // it.
            if (session != null && StringUtils.isBlank(session.sessionId)) {
                Logger.d(
                    Pair.create(CLASS_NAME, "handleOutgoingSessionStarted"),
                    "VOIP|VOIP_AmbientListening", "Session id = $voipSessionId")

                val values = ContentValues()
                // The stored value is sessionID, while the log prints the local id.
                values.put("session_id", sessionID)
                VoipSessionProvider.instance.updateVoipSession(mContext,
                    session, values)
            }
        }
    }

    override fun handleEventParticipantList() {

    }

    /**
     * Handles a SIP session stopping and logs the process.
     *
     * <p/>
     *
     * @param endCallStatus       current session end call status
     * @param isRemoteHangup      the is remote hang up
     */
    public override fun handleSessionStopped(endCallStatus: Int, isRemoteHangup: Boolean) {
        Logger.d(Pair.create(CLASS_NAME, "handleSessionStopped"), "VOIP|VOIP_AmbientListening",
            "stopReason : $endCallStatus")
        // The session is removed from the manager first, so lookups made during the stop no longer
        // find it.
        VoipSessionManager.getInstance().removeVoipSession(this.mContext, this)
        if (isSessionOutgoing) {
            GeolocationManager.enableGeolocationEmergencyMode(SdkEnvironment.sdkState.context, false)
        }
        enableProximitySensor(false)
        AudioHelper.instance.setNormalAudioMode()
        // Clearing the flag lets a later session report reconnecting again.
        mIsReconnecting = false
        AudioHelper.instance.notifyVolumeControlStreamChanged()
        mCallTimerManager.stop()
        Logger.d(Pair.create(CLASS_NAME, "handleSessionStopped"), "VOIP|VOIP_AmbientListening",
            " end call status $endCallStatus")
        // The end status is written before the status changes to 4, since the no network check
        // below depends on the old status.
        updateEndCallStatus(endCallStatus)
        // 4: hung up session, 8: no network end call status
        if (status != 4 && endCallStatus == 8) {
            handleNoNetworkStatus()
        }
        changeStackStatus(4, mIsOutgoing)
        Logger.d(Pair.create(CLASS_NAME, "handleSessionStopped"), "VOIP|VOIP_AmbientListening",
            " dispatch close event$endCallStatus")
        CallEventBus.dispatch(SessionStoppedEvent(sessionIdentifier, endCallStatus, getCurrentCallType()))
        val voipSessionItem = VoipSessionProvider.instance.getVoipSessionByLocalId(localID)
        CallManager.getInstance().notifySessionStopped(voipSessionItem)
        // Event bus state for this session is released last, after the stop event has been sent.
        CallEventBus.handleSessionCleanup(sessionID)
    }

    /**
     * Updates the sessions end call status.
     * <p/>
     * If the local session id is null, aborts the update, otherwise find the
     * voip session with the call session's local id.
     *
     * @param endCallStatus the end call status
     */
    public override fun updateEndCallStatus(endCallStatus: Int) {
        Logger.d(Pair.create(CLASS_NAME, "updateEndCallStatus"), "VOIP|VOIP_AmbientListening",
            " end call status $endCallStatus")
        val localId = localID
        // Without a local id there is no stored session to update.
        if (StringUtils.isBlank(localId)) {
            Logger.e(
                Pair.create(CLASS_NAME, "updateEndCallStatus"),
                "VOIP|VOIP_AmbientListening", " localId is null")
            return
        }

        val session = VoipSessionProvider.instance.getVoipSessionByLocalId(localId)
        if (session != null) {
            // -1: default end call status
            if (session.endCallStatus == -1) {
                Logger.d(
                    Pair.create(CLASS_NAME, "updateEndCallStatus"), "VOIP|VOIP_AmbientListening",
                    " end call status is DEFAULT_END_CALL_STATUS")
                val values = ContentValues()
                val sdfTime = System.currentTimeMillis().toString()
                val startTime = session.startCallTime
                val endTime = session.endCallTime
                // The end time is filled in only for a call that started (start time set and not
                // "0") and has no end time yet.
                if (!StringUtils.isBlank(startTime) && (!startTime.equals("0"))
                    && (StringUtils.isBlank(endTime) || endTime
                        .equals("0"))) {
                    values.put("end_call_time", sdfTime)
                }
                Logger.d(
                    Pair.create(CLASS_NAME, "updateEndCallStatus"),
                    "VOIP|VOIP_AmbientListening",
                    " update call status by $endCallStatus")
                values.put("end_call_status", endCallStatus)
                VoipSessionProvider.instance.updateVoipSession(this.mContext, session, values)
            }
        }
    }

    public override fun handleSessionTransferFailed() {
    }
}
