/*
 * Wraps one stack Call object (mVoipCall) and adapts it to the session layer inherited from
 * STWVCall. Either constructor copies call metadata into inherited state and registers the call
 * and MBMS event handlers, so stack notifications reach this object before startSession runs.
 * Commands such as start, reject, transfer, geolocation, floor-control sounds and token updates
 * delegate to mVoipCall, move the inherited status through changeStackStatus and broadcast string
 * events through CallSessionManager.dispatch. handleStackFailed remembers a stack failure, and
 * handleStackStopped later gives it precedence when it turns the end of the call into an integer
 * stop code for handleSessionStopped. A failure reported before the stop therefore decides that
 * code.
 */
package com.dormeren.smartms.lib.core.network.voip

import account.AccountManager
import app.media.AudioHelper
import app.media.CommonUtil
import app.media.StringUtil
import app.media.TaskType
import app.media.WakeLockManager
import app.call5.CallManager
import app.oidc.OpenIDConnectManager
import app.di.PreferenceStore
import recipients.RecipientFormatter
import core.SdkEnvironment
import app.kms.KmsManager
import app.voip2.CallManager as CallSessionManager
import app.voip2.VoIPGeolocation
import app.util.debug.ValueMappers
import app.voip3.VoipHelperTask
import v4.AudioDeviceConfig
import app.sip.SipManager
import android.content.Context
import android.provider.Settings
import android.util.Pair

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.events.MbmsStateEvents
import com.dormeren.smartms.lib.core.api_ktx.call.events.SessionStateEvents
import com.dormeren.smartms.lib.core.api_ktx.call.events.TransferEvent
import com.dormeren.smartms.lib.core.api_ktx.call.model.VoipParticipant
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipient
import com.dormeren.smartms.lib.core.data.item.PhoneItem
import com.dormeren.smartms.lib.core.data.provider.VoipSessionProvider
import com.dormeren.smartms.lib.core.service.EmojiMetadataHolder
import com.dormeren.smartms.lib.core.service.SipVoipManager
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.voip.Call
import com.dormeren.smartms.voip.Event
import com.dormeren.smartms.voip.SessionType
import com.dormeren.smartms.voip.call.Geolocation
import com.dormeren.smartms.voip.call.Mbms
import com.dormeren.smartms.voip.call.Parameters
import com.dormeren.smartms.voip.call.State
import com.dormeren.smartms.voip.call.StoppedReason
import com.dormeren.smartms.voip.call.UpdateParameters
import com.dormeren.smartms.voip.file.PlaylistEntry
import com.dormeren.smartms.voip.ua.DialogError

import java.util.concurrent.ConcurrentHashMap

/**
 * Holds no state of its own apart from mVoipCall; every other m-prefixed field written here
 * belongs to STWVCall, which also receives context, call and parameters through super.
 */
abstract class AbstractVoipCall : STWVCall {

    /**
     * The stack call that every command and state query in this class delegates to; both
     * constructors assign it, and nothing here replaces it.
     */
    val mVoipCall: Call

    /**
     * Builds a call from a caller PhoneItem and reception metadata, including status, caller level
     * and the large-group flag, none of which the other constructor sets. Parameters may be null
     * here; then mSessionId keeps the superclass value and the proximity sensor is never enabled.
     */
    constructor(
        context: Context,
        call: Call,
        isCallReceivedFromUA: Boolean,
        parameters: Parameters?,
        receptionTime: String?,
        caller: PhoneItem?,
        callerLevel: Double,
        isLargeGroup: Boolean,
        isOutgoing: Boolean,
        status: Int,
        callPriority: Double,
        callTransferor: String?
    ) : super(context, call, parameters) {
        mContext = context
        mVoipCall = call
        mIsOutgoing = isOutgoing
        mIsCallReceivedFromUA = isCallReceivedFromUA
        mReceptionTime = receptionTime
        mCaller = caller
        mCallerLevel = callerLevel
        mCallPriority = callPriority
        mCallTransferor = callTransferor
        this.status = status
        mParameters = parameters
        mIsLargeGroup = isLargeGroup

        parameters?.let {
            mSessionId = it.sessionId
        }

        // The timer gets sessionIdentifier once here; startSession assigns it again after the
        // stack has reported its local and session ids.
        mCallTimerManager.sessionId = sessionIdentifier
        // Handlers are registered during construction, before any start or accept, so stack events
        // for an incoming call are already routed to this object.
        initializeCallEventHandler()
        call.setMbmsEventHandler { _, event -> handleMBMSEvent(event) }

        val isSpeaker = AudioHelper.getInstance().isEarpiece
        // Because isOutgoing must also be true, the ambient-listening clause only excludes
        // AMBIENT_LISTENING. An outgoing LIVESTREAM or AMBIENT_LISTENING call never enables the
        // sensor; an outgoing call of any other type does when AudioHelper reports isEarpiece.
        if (parameters != null &&
            SessionType.LIVESTREAM != parameters.sessionType
            && (SessionType.AMBIENT_LISTENING != parameters.sessionType || !isOutgoing)
            && isSpeaker && isOutgoing
        ) {
            super.enableProximitySensor(true)
        }

        // A missing caller, or one without an international number, is built with an empty
        // identifier instead of failing.
        mCallerParticipant = super.constructVoipParticipant(caller?.internationalNumber ?: "", null, null, null, 1)
    }

    /**
     * Builds a call from an already known caller participant and an initial participant map;
     * parameters are required here and supply the session id directly. Status, caller PhoneItem,
     * reception time and the timer's session id are not touched, and no proximity-sensor check is
     * made.
     */
    constructor(
        context: Context,
        call: Call,
        isCallReceivedFromUA: Boolean,
        parameters: Parameters,
        threadId: Int?,
        callerParticipant: VoipParticipant?,
        initialCallParticipantMap: Map<*, *>?,
        isOutgoing: Boolean,
        callPriority: Int?
    ) : super(context, call, parameters) {
        mContext = context
        mVoipCall = call
        mThreadId = threadId
        mIsOutgoing = isOutgoing
        mIsCallReceivedFromUA = isCallReceivedFromUA
        mCallerParticipant = callerParticipant
        // The map is copied into a new ConcurrentHashMap, so later changes to the caller's map are
        // not seen; a null map leaves mInitialCallParticipantMap as the superclass set it.
        if (initialCallParticipantMap != null)
            mInitialCallParticipantMap = ConcurrentHashMap(initialCallParticipantMap)
        mParameters = parameters
        // A null priority leaves mCallPriority unchanged; otherwise the Int is widened, so 3
        // becomes 3.0.
        callPriority?.let { mCallPriority = it.toDouble() }
        mSessionId = parameters.sessionId
        initializeCallEventHandler()
        call.setMbmsEventHandler { _, event -> handleMBMSEvent(event) }
    }

    /**
     * Every state except ENDING and ENDED counts as running, so an AUTORECONNECTING call is still
     * running; transfer excludes that state separately.
     */
    override fun isSessionRunning(): Boolean =
        !(mVoipCall.state == State.ENDING || mVoipCall.state == State.ENDED)

    /**
     * Formats the recipients with RecipientFormatter.buildSwTo and compares the string with the
     * parameters' to value, falling back to the stack call's swTo when to is null. Returns false
     * when both are null. mParameters must be non-null, as the !! throws otherwise.
     */
    override fun checkSameRecipient(recipients: List<@JvmSuppressWildcards STWRecipient>): Boolean {
        val initialRecipientAsString = RecipientFormatter.buildSwTo(mContext, recipients.toList())
        var callToValue: String? = mParameters!!.to
        if (callToValue == null) {
            callToValue = mVoipCall.swTo
        }
        return null != callToValue && callToValue == initialRecipientAsString
    }

    /**
     * Translates each MBMS notification from the stack into a MbmsStateEvents dispatch named by a
     * fixed string and tagged with sessionIdentifier; it keeps no state.
     */
    fun handleMBMSEvent(event: Mbms.Event) {
        Logger.d(
            Pair.create("STWVoipCall", "handleMBMSEvent"),
            TAG,
            "new MBMS event  :$event"
        )
        when (event) {
            Mbms.Event.USAGE_INFO_ANNOUNCEMENT ->
                CallSessionManager.dispatch(
                    MbmsStateEvents(
                        "voip.mbms.usage_info_announcement",
                        sessionIdentifier
                    )
                )
            Mbms.Event.LISTENING_STATUS_GENERAL_PURPOSE_LISTENING ->
                CallSessionManager.dispatch(
                    MbmsStateEvents(
                        "voip.mbms.listening_status_general_purpose_listening",
                        sessionIdentifier
                    )
                )
            Mbms.Event.LISTENING_STATUS_GENERAL_PURPOSE_NOT_LISTENING ->
                CallSessionManager.dispatch(
                    MbmsStateEvents(
                        "voip.mbms.listening_status_general_purpose_not_listening",
                        sessionIdentifier
                    )
                )
            // This case dispatches two events in order: the not-listening status first, then the
            // same map_group_to_bearer event that MAP_GROUP_TO_BEARER sends.
            Mbms.Event.LISTENING_STATUS_SESSION_ID_NOT_LISTENING -> {
                CallSessionManager.dispatch(
                    MbmsStateEvents(
                        "voip.mbms.listening_status_session_id_not_listening",
                        sessionIdentifier
                    )
                )
                CallSessionManager.dispatch(
                    MbmsStateEvents(
                        "voip.mbms.map_group_to_bearer",
                        sessionIdentifier
                    )
                )
            }
            Mbms.Event.MAP_GROUP_TO_BEARER ->
                CallSessionManager.dispatch(
                    MbmsStateEvents(
                        "voip.mbms.map_group_to_bearer",
                        sessionIdentifier
                    )
                )
            Mbms.Event.LISTENING_STATUS_SESSION_ID_LISTENING ->
                CallSessionManager.dispatch(
                    MbmsStateEvents(
                        "voip.mbms.listening_status_session_id_listening",
                        sessionIdentifier
                    )
                )
            Mbms.Event.UNMAP_GROUP_TO_BEARER ->
                CallSessionManager.dispatch(
                    MbmsStateEvents(
                        "voip.mbms.unmap_group_to_bearer",
                        sessionIdentifier
                    )
                )
            Mbms.Event.SHUTDOWN ->
                CallSessionManager.dispatch(
                    MbmsStateEvents(
                        "voip.mbms.shutdown",
                        sessionIdentifier
                    )
                )
        }
    }

    /**
     * Only records the failing event and the stack's current DialogError; the session is not
     * stopped here. handleStackStopped later prefers these saved values, so this must run before
     * the matching stop notification to affect the stop code.
     */
    override fun handleStackFailed(event: Event) {
        mFailedEvent = event
        mFailedDialogError = mVoipCall.error
        Logger.i(
            Pair.create("STWVoipCall", "handleStackFailed"),
            TAG,
            "save failed event and error : $mFailedEvent - $mFailedDialogError"
        )

        // For an expired OpenID token both preference flags are set to true before the token
        // refresh is requested, so they are already stored when the refresh starts.
        if (mFailedDialogError == DialogError.OPENID_TOKEN_EXPIRED) {
            Logger.w(
                Pair.create("STWVoipCall", "handleStackFailed"),
                TAG,
                "OPENID_TOKEN_EXPIRED received from Stack VoIP"
            )

            SdkEnvironment.sdkState.let {
                PreferenceStore.getPreferences(it.context).putBoolean("openid_token_expired_error", true)
                PreferenceStore.getPreferences(it.context).putBoolean("openid_sip_error", true)
            }

            OpenIDConnectManager.refreshAccessToken()
        }
    }

    /**
     * Turns the end of the stack call into an integer stop code, ends the session with it and
     * stops the VoIP service once no active calls remain. While status is 4, only the timer
     * cancellation and logging happen.
     */
    override fun handleStackStopped(event: Event) {
        AudioDeviceConfig.cancelStopCallTimer()

        // A saved failure wins over the incoming event: a CALL_FAILED recorded earlier and
        // followed by CALL_STOPPED is mapped through the CALL_FAILED branch.
        val endCallEvent = mFailedEvent ?: event
        Logger.i(
            Pair.create("STWVoipCall", "handleStackStopped"),
            TAG,
            "stopped event ' " + event + " '" +
                    "  - last failed event ' " + "${mFailedEvent ?: "null"}" + " '" +
                    "  - last failed dialogError ' " + "${mFailedDialogError ?: "null"}" + " '" +
                    "  - received when stack call status = $status"
        )

        if (status != 4) {

            val code = when (endCallEvent) {
                Event.CALL_STOPPED -> {
                    val currentStoppedReason = mVoipCall.stoppedReason
                    Logger.i(
                        Pair.create("STWVoipCall", "handleStackStopped"),
                        TAG,
                        "StoppedReason = $currentStoppedReason"
                    )
                    // Example: CALL_STOPPED with StoppedReason.DISCONNECTION gives 8, with
                    // BYE_RECEIVED_NOT_ALLOWED gives 6, and with any other reason gives 9.
                    when (currentStoppedReason) {
                        StoppedReason.DISCONNECTION ->
                            8
                        StoppedReason.BYE_RECEIVED_NOT_ALLOWED ->
                            6
                        else ->
                            9
                    }
                }
                // Uses the saved error, or the call's current one if none was saved. Because
                // matching is on ordinal, reordering the DialogError constants changes the codes.
                // Ordinal 3 gives 1, 13 gives 6, 29 gives 13, and an unlisted ordinal such as 0 or
                // 20 gives 5.
                Event.CALL_FAILED -> {
                    val failedDialogError = mFailedDialogError ?: mVoipCall.error
                    Logger.i(
                        Pair.create("STWVoipCall", "handleStackStopped"),
                        TAG,
                        "failed error = $failedDialogError"
                    )
                    // failed dialog errors are mapped by their DialogError ordinal
                    when (failedDialogError.ordinal) {
                        1, 2, 3, 4, 5, 6, 7, 8 ->
                            1
                        13 ->
                            6
                        24 ->
                            10
                        11, 29 ->
                            13
                        30 ->
                            12
                        else ->
                            5
                    }
                }
                // CALL_CANCELLED and any unlisted event share code 9 with an ordinary stop;
                // CALL_DISCONNECTED shares 8 with a disconnection stop.
                Event.CALL_CANCELLED -> 9
                Event.CALL_DISCONNECTED -> 8
                else -> 9
            }
            // Only outgoing calls get this extra handling. The stored session record is looked up
            // by mLocalId, which startSession sets. A record whose progressState is -1, or one
            // where joinedSessionIsUnknown holds, is passed to
            // handleStoppedOutgoingSessionBeforeStartingOrForUnknownJoinedSession.
            if (mIsOutgoing) {
                val voipSessionItem = VoipSessionProvider.instance
                    .getVoipSessionByLocalId(mLocalId)
                if (voipSessionItem != null) {
                    val joinedSessionIsUnknown = (11 == code &&
                            StringUtil.isBlank(mParameters?.to))
                    Logger.d(
                        Pair.create("STWVoipCall", "handleStackStopped"),
                        TAG,
                        "joinedSessionIsUnknown = $joinedSessionIsUnknown" +
                                " - voipSessionItem.getProgressState() = ${voipSessionItem.progressState}"
                    )
                    if (-1 == voipSessionItem.progressState || joinedSessionIsUnknown) {
                        handleStoppedOutgoingSessionBeforeStartingOrForUnknownJoinedSession(voipSessionItem)
                    }
                }
                // An outgoing AMBIENT_LISTENING call that ended with code 8, from DISCONNECTION or
                // CALL_DISCONNECTED, also triggers a group refresh.
                if (SessionType.AMBIENT_LISTENING == mVoipCall.type
                    && code == 8
                ) {
                    SipManager.refreshGroups()
                }
            }
            handleSessionStopped(code, false)

            // Active calls are counted after handleSessionStopped has run for this call; a count
            // of 0 stops the VoIP service.
            val sessionNumber = CallSessionManager.countActiveCalls()
            Logger.d(
                Pair.create("STWVoipCall", "handleStackStopped"),
                TAG,
                "sessionNumber =$sessionNumber"
            )
            if (0 == sessionNumber)
                CallManager.getInstance().stopVoipService(mContext)
        }
    }

    /**
     * Outgoing sessions are ignored. A timeout on a call without a local id first gets one. The
     * rejection itself then proceeds only when status is 1 and ends with handleSessionStopped,
     * using a cause derived from the reason.
     */
    override fun rejectSession(rejectReason: Call.RejectReason) {
        Logger.i(Pair.create("STWVoipCall", "rejectSession"), TAG, "reject session called")
        if (mIsOutgoing) {
            Logger.w(Pair.create("STWVoipCall", "rejectSession"), TAG, "cannot reject an outgoing session")
            return
        }
        // For TIMEOUT with a blank localId, call types 4 and 6 with a sessionGroupId reuse the id
        // of the last stored session for the same session id and thread. Otherwise, or when none
        // is stored, VoipHelperTask.execute(2) supplies the id. mParameters must be non-null on
        // this path.
        var joinedSessionId: String?
        if (rejectReason == Call.RejectReason.TIMEOUT && StringUtil.isBlank(mParameters!!.localId)) {
            if ((getCurrentCallType() == 4
                        || getCurrentCallType() == 6)
                && !StringUtil.isBlank(mParameters!!.sessionGroupId)
            ) {
                val voipSessionItem =
                    VoipSessionProvider.instance.getLastVoipSessionBySessionId(
                        mParameters!!.sessionId!!,
                        getThreadId(mContext)?.toString()
                    )
                if (null == voipSessionItem) {
                    val voipHelperTask = VoipHelperTask(
                        mContext, receptionTime, mParameters,
                        callerPhoneItem, false, null, isCallIn
                    )
                    Logger.w(
                        Pair.create("STWVoipCall", "rejectSession"),
                        TAG,
                        "voipHelperTask"
                    )
                    joinedSessionId = voipHelperTask.execute(2)
                } else {
                    joinedSessionId = voipSessionItem.id
                }
            } else {
                val voipHelperTask = VoipHelperTask(
                    mContext, receptionTime, mParameters,
                    callerPhoneItem, false, null, isCallIn
                )
                Logger.w(
                    Pair.create("STWVoipCall", "rejectSession"),
                    TAG,
                    "voipHelperTask : add missed call for timeout reason"
                )

                joinedSessionId = voipHelperTask.execute(2)
            }

            // The new id is written to both the parameters and the stack call so they stay in
            // step.
            mParameters?.let { it.localId = joinedSessionId }

            mVoipCall.localId = joinedSessionId
        }

        var voipSessionStopCause: Int
        // In any other status, nothing happens after the optional local id assignment.
        if (status == 1) {
            EmojiMetadataHolder.getInstance().stopDelayedSessionAnswerTimer()
            // A call that came from the UA is rejected through the stack; otherwise a refused
            // request is sent over SIP and the stack call is stopped.
            if (mIsCallReceivedFromUA) {
                val callState = mVoipCall.state
                Logger.d(
                    Pair.create("STWVoipCall", "rejectSession"),
                    TAG,
                    " callState = $callState"
                )

                mVoipCall.reject(rejectReason)
            } else {
                mParameters?.let {
                    val sessionId = it.sessionId
                    val hosts = it.hosts
                    // The SIP refusal reason is fixed per enum value: BUSY, DECLINED, or
                    // UNANSWERING for a timeout.
                    val rejectReasonStr: String = when (rejectReason) {
                        Call.RejectReason.BUSY -> "BUSY"
                        Call.RejectReason.DECLINE -> "DECLINED"
                        Call.RejectReason.TIMEOUT -> "UNANSWERING"
                    }
                    // The caller address joins the identifier and fqdn of mCallerParticipant with
                    // an '@'.
                    val fullCallerIdentifier = "${mCallerParticipant.identifier}@${mCallerParticipant.fqdn}"
                    Logger.d(
                        Pair.create("STWVoipCall", "rejectSession"),
                        TAG,
                        "caller fqdn = " + mCallerParticipant.fqdn
                    )

                    // sessionId must be non-null; the !! throws otherwise.
                    SipVoipManager.getInstance().sendVoipSessionRefusedRequest(
                        sessionId!!,
                        rejectReasonStr,
                        hosts,
                        it.isEmergencyCall,
                        it.isBroadcastCall,
                        fullCallerIdentifier
                    )
                } ?: run {
                    Logger.w(
                        Pair.create("STWVoipCall", "rejectSession"),
                        TAG,
                        "cannot reject an outgoing session"
                    )
                }

                // Runs whether or not parameters were present.
                mVoipCall.stop()
            }

            // BUSY gives 4, DECLINE gives 3 and TIMEOUT falls through to 9.
            voipSessionStopCause = when (rejectReason) {
                Call.RejectReason.BUSY -> 4
                Call.RejectReason.DECLINE -> 3
                else -> 9
            }

            handleSessionStopped(voipSessionStopCause, false)
        }
    }

    override fun requestParticipantListUpdate(): Boolean =
        mVoipCall.requestParticipantList()

    override fun setNames(firstName: String?, middleName: String?, lastName: String?): Boolean {
        return mVoipCall.setNames(firstName, middleName, lastName)
    }

    /**
     * Sets the four geolocation fields on the stack call one by one, in this order; no setter's
     * result is checked.
     */
    override fun setVoipGeolocation(voipLocation: VoIPGeolocation) {
        mVoipCall.setGeolocation(Geolocation.LATITUDE, voipLocation.latitude)
        mVoipCall.setGeolocation(Geolocation.LONGITUDE, voipLocation.longitude)
        mVoipCall.setGeolocation(Geolocation.ALTITUDE, voipLocation.altitude)
        mVoipCall.setGeolocation(Geolocation.ADDRESS, voipLocation.address)
    }

    /**
     * Always advances the playlist first, as stopFloorControlSound does, then builds an entry with
     * usage 5 and the given gain. The entry is queued only when status is 3; otherwise the advance
     * still happens and the entry is dropped.
     */
    override fun startFloorControlSound(filename: String, onRepeat: Boolean, asset: Boolean, gain: Int) {
        mVoipCall.playlistEntryNext()
        val playlistEntry = PlaylistEntry()
        playlistEntry.filename = filename
        playlistEntry.isAsset = asset
        playlistEntry.isOnRepeat = onRepeat
        playlistEntry.usage = 5
        playlistEntry.gain = gain
        if (status == 3) {
            mVoipCall.playlistEntryEnqueue(playlistEntry)
        } else {
            Logger.d(
                Pair.create("STWVoipCall", "startFloorControlSound"),
                TAG,
                "the call not started yet or ended"
            )
        }
    }

    /**
     * Order matters here. The optional SRTP key, wake lock, auto-reconnect flag and device id are
     * prepared before status becomes 2, and the stack call is accepted or started before its local
     * and session ids are read. mParameters must be non-null.
     */
    override fun startSession() {
        if (KmsManager.isKmsFeatureAllowed(mContext))
            handleLocalSrtpKey(true)

        WakeLockManager.getInstance(mContext).acquire(TaskType.VoipSession)

        mParameters!!.setAutoReconnect(true)
        // The device id is ANDROID_ID from Settings.Secure.
        mParameters!!.setDeviceId(Settings.Secure.getString(mContext.contentResolver, Settings.Secure.ANDROID_ID))
        changeStackStatus(2, mIsOutgoing)
        Logger.d(
            Pair.create("STWVoipCall", "startSession"),
            TAG,
            "mIsCallReceivedFromUA = $mIsCallReceivedFromUA"
        )

        // An incoming call delivered by the UA is accepted; any other call is started. The
        // returned result is only logged.
        if (mIsCallReceivedFromUA) {
            val accept = mVoipCall.accept()
            Logger.d(
                Pair.create("STWVoipCall", "startSession"),
                TAG,
                ">> accept call : result = $accept"
            )
        } else {
            val start = mVoipCall.start()
            Logger.d(
                Pair.create("STWVoipCall", "startSession"),
                TAG,
                ">> start call : result = $start"
            )
        }

        // These ids are read after accept or start and copied into the inherited fields;
        // handleStackStopped uses mLocalId to find the stored session.
        mLocalId = localID
        mSessionId = sessionID
        Logger.d(
            Pair.create("STWVoipCall", "startSession"),
            TAG,
            "Start session, mLocalID = $localID"
        )

        // The calling-state event and the CallManager notification are sent only after the timer
        // has the current session identifier.
        mCallTimerManager.sessionId = sessionIdentifier
        CallSessionManager.dispatch(
            SessionStateEvents(
                "voip.session.state_calling",
                sessionIdentifier
            )
        )
        CallManager.getInstance().notifySessionCalling(this)
    }

    override fun stopFloorControlSound() {
        mVoipCall.playlistEntryNext()
    }

    /**
     * Returns false without contacting the stack for a blank number, a session that is ending or
     * ended, or one in AUTORECONNECTING. After a successful stack transfer it sets status 5,
     * records the target as mTransferToParticipant and dispatches a transferring event.
     */
    override fun transfer(
        context: Context, msisdn: String?, external: Boolean,
        hidePhoneNumber: Boolean
    ): Boolean {
        Logger.i(
            Pair.create("STWVoipCall", "transfer"),
            TAG,
            "transfer call invoked"
        )
        var hidePhoneNumber = hidePhoneNumber
        if (StringUtil.isBlank(msisdn)) {
            Logger.w(
                Pair.create("STWVoipCall", "transfer"),
                TAG,
                "msisdn is null or empty"
            )
            return false
        }
        if (!isSessionRunning() || mVoipCall.state == State.AUTORECONNECTING) {
            return false
        }
        var targetNumber = msisdn
        // With AllowCallOut enabled (default false), a number whose stripped form differs from the
        // input is sent stripped and always anonymously; an unchanged number keeps the caller's
        // hidePhoneNumber. With the setting off, hidePhoneNumber is forced to false.
        val callOut = ValueMappers.getBooleanSetting(
            context,
            "AllowCallOut", false
        )
        if (callOut) {
            val strippedNumber = CommonUtil.stripCallOutPrefix(context, targetNumber)
            if (!StringUtil.equalsTrimmed(strippedNumber, msisdn)) {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("STWVoipCall", "handleStartCallOutSession"),
                    TAG,
                    "Start an anonymous Call Out because number contains a prefix"
                )
                hidePhoneNumber = true
                targetNumber = strippedNumber
            }
        } else {
            hidePhoneNumber = false
        }
        var result = false
        // External targets go in the second transfer argument, internal ones in the first.
        // mExternalTransfereeNumber is recorded even when the transfer returns false.
        if (external) {
            Logger.i(
                Pair.create("STWVoipCall", "transfer"),
                TAG,
                "transfer to external with isAnonymous = $hidePhoneNumber"
            )
            result = mVoipCall.transfer(null, targetNumber, hidePhoneNumber, null)
            mExternalTransfereeNumber = targetNumber
        } else {
            Logger.i(
                Pair.create("STWVoipCall", "transfer"),
                TAG,
                "transfer to SMARTM MS number, with isAnonymous = $hidePhoneNumber"
            )
            result = mVoipCall.transfer(targetNumber, null, hidePhoneNumber, null)
        }

        Logger.d(
            Pair.create("STWVoipCall", "transfer"),
            TAG,
            "transfer call, result = $result"
        )
        if (result) {
            Logger.i(
                Pair.create("STWVoipCall", "transfer"),
                TAG,
                "changeStackStatus to STWVCallTransferredStatus"
            )
            changeStackStatus(5, mIsOutgoing)
            // The participant is built from the number actually sent, so a stripped call-out
            // number appears without its prefix.
            mTransferToParticipant = constructVoipParticipant(targetNumber!!, null, null, null, 1)
            Logger.d(
                Pair.create(
                    "STWVoipCall", "handleEventParticipantLeft"
                ), TAG, " VOIP_CALL_SESSION_TRANSFERRING "
            )
            mCallTransferSubType = "voip.call.transferring"
            CallSessionManager.dispatch(
                TransferEvent(
                    "voip.session.transferring",
                    sessionIdentifier, mTransferToParticipant
                )
            )
        }

        return result
    }

    /**
     * Sends an UpdateParameters with only two fields set: isEmergency goes to isEmergencyCall and
     * notTraced to isAutomaticFloorRequest. Returns the stack's result.
     */
    override fun updateCallParameter(isEmergency: Boolean, notTraced: Boolean): Boolean {
        Logger.i(
            Pair.create("STWVoipCall", "updateCallParameter"),
            TAG,
            "update call parameter to raise channel"
        )
        val parameters = UpdateParameters()
        parameters.isEmergencyCall = isEmergency
        parameters.isAutomaticFloorRequest = notTraced
        return mVoipCall.update(parameters)
    }

    /**
     * Hands the login password stored by AccountManager to the stack call as its password and
     * returns the stack's result; nothing is cached here.
     */
    override fun updateOpenIDToken(): Boolean {
        Logger.i(Pair.create("STWVoipCall", "updateOpenIDToken"), TAG, "Update token for call")
        return mVoipCall.setPassword(AccountManager.getUserLoginPwd(mContext))
    }

    /**
     * TAG is the log tag passed with every log call in this class.
     */
    companion object {
        const val CLASS_NAME = "STWVoipCall"
        const val TAG = "VOIP"
    }
}
