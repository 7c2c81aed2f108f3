/*
 * Follows one VoIP call session for the UI. It looks the STWVCall up by session id, maps the
 * call's status to a CallState, and feeds that state plus mute, hold, noise-reduction, audio, QoS,
 * direct-mode and dispatcher values into StateFlows that callers observe. Each constructor
 * attaches a call differently: the no-argument one attaches nothing, the session-id one subscribes
 * at once, and the CallLabel one launches connectCall, which prepares and requests a call and only
 * then runs initSession. Event subscriptions are kept as Disposables in subscriptions, and
 * unsubscribeListeners disposes them and detaches every listener set on the call. Subclasses
 * supply the UI, media, conversation, preparation and request steps.
 */
package app.voip.onetoone

import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.call.events.VoipSessionEvents
import android.content.Context
import android.util.Pair
import app.voip5.VoipActionCallback
import app.callstate.CallLabel
import app.callstate.CallState
import app.callstate.Calling
import app.callstate.Connected
import app.callstate.Held
import app.callstate.InCall
import app.callstate.Ringing
import app.callstate.Ringing2
import app.callstate.Stopped
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.geolocation.STWDispatcherStatusListener
import com.dormeren.smartms.lib.core.api.geolocation.STWGeolocationManager
import com.dormeren.smartms.lib.core.api_ktx.geolocation.STWGeolocationApi
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.call.error.CallError
import com.dormeren.smartms.lib.core.api_ktx.events.Disposable
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.util.VoipCallUtil

/**
 * Abstract: subclasses implement initCallUi, initMedia, bindConversation, prepareCall and
 * requestCallInfo. The CallNotifier side is covered here by cancelNotification, acceptCall,
 * getCallStateFlow and getMissedCallFlow.
 */
abstract class CallStateRepository : CallNotifier {

    /**
     * Set by subscribeToSessionEvents and refreshCallState. It stays null when the lookup finds no
     * call for the session id, and then every listener step that goes through currentCall?. is
     * skipped.
     */
    var currentCall: STWVCall? = null
    var sessionId: String? = null
    @JvmField var conversation: STWConversation? = null
    /**
     * connectCall sets this to true before the request. subscribeToSessionEvents then overwrites
     * it with the call's isSessionOutgoing, or false when no call was found.
     */
    var outgoing = false
    /**
     * Called with callInfo and sessionId when onSessionEvent sees a stopped or answered-elsewhere
     * event, and again at the start of every unsubscribeListeners. One session can therefore
     * trigger it twice.
     */
    var sessionListener: ((callInfo: CallLabel?, sessionId: String?) -> Unit)? = null

    /**
     * Uses the Main dispatcher. It runs the stateIn sharing of both notifier flows, the
     * connectCall launch and the thread-id write.
     */
    internal val scope = CoroutineScope(Dispatchers.Main)

    /**
     * Set from the call's isSessionOnHold. onHoldState is set separately, from iAmOnHold().
     */
    internal var onHold = false

    internal var callInfo: CallLabel? = null

    /**
     * Replaced on each subscribeToSessionEvents that finds a call. unsubscribeListeners
     * unregisters only the instance stored last.
     */
    private var timerListener: CallTimerObserver? = null

    protected abstract fun initCallUi(context: Context)

    protected abstract fun initMedia(context: Context)

    internal val sessionIdState = MutableStateFlow<String?>(null)
    internal val subscriptions: ArrayList<Disposable> = ArrayList()

    /**
     * Written through scope.launch, so the Int thread id is posted to the main thread and does not
     * appear synchronously inside subscribeToSessionEvents.
     */
    private val threadIdState = MutableStateFlow<Number?>(null)
    val threadIdFlow = threadIdState.asStateFlow()
    abstract fun bindConversation(conversation: STWConversation)


    /**
     * Set from the call's isMute at subscription and again on each hold or resume event.
     */
    val muteState = MutableStateFlow(false)
    val noiseReductionState = MutableStateFlow(false)

    internal val sessionUiState = MutableStateFlow<CallState?>(null)

    /**
     * Holds the last QoS object delivered by the call's QoS listener, which is why its type is
     * Any?.
     */
    val pendingState = MutableStateFlow<Any?>(null)

    /**
     * Both the audio-play and audio-capture listeners write here, so it holds whichever of the two
     * reported last.
     */
    @JvmField internal val enabledState = MutableStateFlow(0)
    /**
     * Starts null. updateMissedCount sets it to 0 and never to any other value.
     */
    private val missedCountState = MutableStateFlow<Int?>(null)
    internal val amTheOnlyActiveUserState = MutableStateFlow(true)

    /**
     * Set to true when subscribeToSessionEvents finds a call.
     */
    internal val readyState = MutableStateFlow(false)

    internal val onHoldState = MutableStateFlow(false)
    /**
     * Read once at construction, then refreshed on direct-mode service start and stop events.
     */
    private val directModeActiveState = MutableStateFlow(STWCallApi.isDirectModeActive())
    val directModeActiveFlow = directModeActiveState.asStateFlow()

    /**
     * Whether the dispatcher manager is available, as STWGeolocationManager reports it to its
     * dispatcher status listeners (the old Java BaseVoipActivity registered one for the call
     * screen). Starts from the stored dispatcher flag; subscribeToSessionEvents registers the
     * listener and unsubscribeListeners removes it.
     */
    val currentDispatcherState = MutableStateFlow(STWGeolocationApi.isDispatcher())
    /**
     * One instance per repository, so the object that subscribeToSessionEvents registers is the
     * same object unsubscribeListeners unregisters.
     */
    private val dispatcherStatusListener =
        STWDispatcherStatusListener { isAvailable -> currentDispatcherState.value = isAvailable }

    /**
     * The call state as of API
     */

    internal val callErrorState = MutableStateFlow<ApiResult<STWVCall>?>(null)

    /**
     * The default accepts every session. Subclasses may override it.
     */
    open fun isSessionSupported(): Boolean {
        return true
    }

    /**
     * indicates if the device should start the stream once the view is set or not
     */
    internal val videoStreamAllowedState = MutableStateFlow(true)

    /**
     * True while sessionUiState holds any state, Stopped included; only null gives false. With
     * WhileSubscribed, mapping starts at the first collector, and false shows until then.
     */
    override fun getCallStateFlow(): StateFlow<Boolean> =
        sessionUiState.asStateFlow()
            .map { it != null }
            .stateIn(
                scope,
                SharingStarted.WhileSubscribed(),
                false
            )

    /**
     * True only for a Stopped state. For example, Stopped(9) makes both this flow and
     * getCallStateFlow true.
     */
    override fun getMissedCallFlow(): StateFlow<Boolean> =
        sessionUiState.asStateFlow()
            .map { it is Stopped }
            .stateIn(
                scope,
                SharingStarted.WhileSubscribed(),
                false
            )

    /**************************************** NOTIFIER  */
    override fun cancelNotification(context: Context) {
        val logger = STWLoggerHelper.LOGGER
        logger.i(Pair.create(TAG, "stopCall"), VOIP_TAG, "Try to stop call")
        currentCall?.let {
            // A call with status 1, the status that the mappings below turn into Ringing2, is
            // refused. A call with any other status is stopped.
            if (it.callStatus == 1) {
                STWCallApi.refuseVoipCall(context, it, 2)
            } else {
                STWCallApi.stopCall(context, it)
            }
        } ?: run {
            logger.w(
                Pair.create(TAG, "stopCall"),
                VOIP_TAG,
                "could not stop call as it is null"
            )
        }
    }

    override fun acceptCall(
        context: Context,
        onRejected: VoipActionCallback,
        onAccepted: VoipActionCallback
    ) {
        STWLoggerHelper.LOGGER.i(
            Pair.create(TAG, "acceptCall"),
            VOIP_TAG,
            "Try to accept call"
        )
        // With no current call, this returns without invoking either callback.
        val stwvCall: STWVCall = currentCall ?: return
        // Only status 1 is accepted. For any other status, neither callback runs.
        if (stwvCall.callStatus == 1) {
            // Every result that is not an Error, Success included, leads to onAccepted. An Error
            // whose error is null, or whose code is outside 2–5, invokes neither callback.
            when (val api = STWCallApi.acceptCall(context, stwvCall)) {
                is ApiResult.Error -> api.error?.let {
                    when (it.code) {
                        // error codes for which the call could not be accepted
                        2,
                        3,
                        4,
                        5,
                        -> {
                            onRejected()
                        }
                    }
                }
                else -> {
                    onAccepted()
                }
            }
        }
    }


    /**
     * No-op without a call. The result is true only when the call is not in a large group, direct
     * mode is off, and both participant counts are zero. Example: attending 0, on hold 0, small
     * group, direct mode off gives true; attending 1 gives false.
     */
    fun computeAmTheOnlyActiveUser() {
        (currentCall ?: return).run {
            val attendingParticipantsCount = attendingParticipantsCount
            val onHoldParticipantsCount = onHoldParticipantsCount
            STWLoggerHelper.LOGGER.d(
                Pair.create(TAG, "computeAmTheOnlyActiveUser"),
                VOIP_TAG,
                "attendingParticipantCount: $attendingParticipantsCount, onHoldParticipantCount: $onHoldParticipantsCount"
            )
            val someoneOutside: Boolean =
                (attendingParticipantsCount == 0 && onHoldParticipantsCount == 0)
            // Reads directModeActiveFlow, so the direct-mode handler must update that state before
            // calling this method.
            amTheOnlyActiveUserState.value = isInLargeGroup.not() && directModeActiveFlow.value.not()
                && someoneOutside
        }
    }

    /**
     * Resets the count to 0 for any Stopped, for the Ringing, Held and Connected singletons, and
     * for a reconnecting InCall. Ringing2, Calling and a non-reconnecting InCall leave it
     * unchanged.
     */
    fun updateMissedCount(callState: CallState?) {
        if (callState is Stopped || callState == Ringing.INSTANCE || callState == Held.INSTANCE || callState == Connected.INSTANCE) {
            missedCountState.value = 0
        } else if (callState is InCall && callState.reconnecting) {
            missedCountState.value = 0
        }
    }

    /**
     * Subscribing first sets sessionId and currentCall before the subclass's initCallUi and
     * initMedia run.
     */
    fun initSession(
        context: Context,
        sessionId: String
    ) {
        subscribeToSessionEvents(context, sessionId)
        initCallUi(context)
        initMedia(context)
    }

    /** Looks the session's call up again, so currentCall carries the latest participant counts. */
    internal fun refreshCallState() {
        // Does nothing when sessionId is null. If the lookup fails, currentCall becomes null.
        sessionId?.let { currentCall = STWCallApi.getCallWithId(it) }
    }

    protected abstract fun prepareCall(
        context: Context,
        callInfo: CallLabel
    )

    protected abstract suspend fun requestCallInfo(
        context: Context,
        callInfo: CallLabel
    ): ApiResult<STWVCall>

    /**
     * Runs prepareCall, then suspends in requestCallInfo. A Success carrying data starts the
     * session under its sessionIdentifier; a Success with null data does nothing further. Any
     * other result resumes on-hold sessions.
     */
    suspend fun connectCall(
        context: Context,
        callInfo: CallLabel
    ) {
        outgoing = true
        prepareCall(context, callInfo)
        val call = requestCallInfo(context, callInfo)
        if (call is ApiResult.Success) {
            call.data?.let { initSession(context, it.sessionIdentifier) }
        } else {
            VoipCallUtil.resumeOnHoldSessions(0L)
        }
        // Published after initSession for every outcome. A Success written here therefore replaces
        // the Error(18) that subscribeToSessionEvents sets when its lookup finds no call.
        callErrorState.value = call
    }

    /**
     * Open for subclasses. Only the two ending events and the hold and resume events change state
     * here; every event type is logged.
     */
    open fun onSessionEvent(
        context: Context,
        eventType: String
    ) {
        if (eventType == "voip.session.state_stopped" ||
            eventType == "voip.session.state_answered_from_other_device"
        ) {
            // notify the listener that the session is over on this device
            sessionListener?.invoke(callInfo, sessionId)
            // The next call to the same conversation or number gets a repository of its own.
            callInfo?.let { ViewModelCache.remove(it.displayName()) }
            // A repository made for a running session is kept under that session's id.
            sessionId?.let { ViewModelCache.remove(it) }
        }
        // Rereads hold and mute from the STWVCall object already held in currentCall; the call is
        // not looked up again. A null call yields false for both.
        if (eventType == "voip.session.state_onhold" || eventType == "voip.session.state_resumed") {
            onHoldState.update { currentCall?.iAmOnHold() ?: false }
            muteState.update { currentCall?.isMute ?: false }
        }
        STWLoggerHelper.LOGGER.d(
            Pair.create(TAG, "onSessionEvent"),
            VOIP_TAG,
            "eventType : $eventType"
        )
    }

    /**
     * Takes the call of [sessionId] off hold (its STWVCall's resumeSession, as
     * WaitingVoipRepositoryImpl.resumeCall resumes a held call). BaseLiveCallActivity calls it for
     * the other of two live audio calls when the one its intent names is on hold.
     */
    fun unHoldCall(context: Context, sessionId: String) {
        STWLoggerHelper.LOGGER.d(Pair.create(TAG, "unHoldCall"), VOIP_TAG, "resume call $sessionId")
        // Looks the call up by the given id, independent of this repository's currentCall. An
        // unknown id does nothing.
        STWCallApi.getCallWithId(sessionId)?.resumeSession()
    }

    /**
     * Notifies sessionListener first, then clears the audio-play, QoS, timer and audio-capture
     * listeners on currentCall. After that it disposes every stored subscription and unregisters
     * the dispatcher listener. Disposed entries are not removed from subscriptions.
     */
    fun unsubscribeListeners() {
        sessionListener?.invoke(callInfo, sessionId)
        STWLoggerHelper.LOGGER.d(
            Pair.create(TAG, "unSubscribeForAudioPlayListener"),
            VOIP_TAG,
            "unsubscribe to the audio Player listener"
        )

        currentCall?.setAudioPlayListner(null)
        STWLoggerHelper.LOGGER.d(
            Pair.create(TAG, "unSubscribeForQosListener"),
            VOIP_TAG,
            "unsubscribe for qos event"
        )

        currentCall?.setQosListener(null)
        STWLoggerHelper.LOGGER.d(
            Pair.create(TAG, "unsubscribeFromTimer"),
            VOIP_TAG,
            "unsubscribe the timer listener"
        )
        sessionIdState.value = ""
        // Passes the stored timerListener, which is null if no subscription ever found a call.
        currentCall?.unregisterForVoipCallTimerListener(timerListener)

        STWLoggerHelper.LOGGER.d(
            Pair.create(TAG, "unSubscribeForAudioCaptureListener"),
            VOIP_TAG,
            "unSubscribeForAudioCaptureListener"
        )

        currentCall?.setAudioCaptureListner(null)
        subscriptions.forEach { it.dispose() }
        STWGeolocationManager.getInstance().unregisterDispatcherStatusListener(dispatcherStatusListener)
    }

    /**
     * Attaches no session. Flows keep their initial values until initSession or
     * subscribeToSessionEvents is called.
     */
    constructor() {
        STWLoggerHelper.LOGGER.d(
            Pair.create(TAG, "constructor"),
            VOIP_TAG,
            "no need start the Call"
        )
    }

    /**
     * Subscribes in the constructor without calling initCallUi or initMedia. Property initializers
     * of this class have already run, so scope and the flows exist by this point.
     */
    constructor(context: Context, sessionId: String) {
        subscribeToSessionEvents(context, sessionId)
        STWLoggerHelper.LOGGER.d(
            Pair.create(TAG, "constructor"),
            VOIP_TAG,
            "sessionId: $sessionId"
        )
    }

    /**
     * Stores callInfo before launching. Dispatchers.Main posts the coroutine, so connectCall and
     * the abstract prepareCall run after construction has finished.
     */
    constructor(context: Context, callInfo: CallLabel) {
        this.callInfo = callInfo
        scope.launch { connectCall(context, callInfo) }
    }

    /**
     * Can run more than once, through a constructor and through initSession. Each run adds two new
     * subscriptions and registers the listeners again.
     */
    fun subscribeToSessionEvents(context: Context, sessionId: String) {
        this.sessionId = sessionId
        currentCall = STWCallApi.getCallWithId(sessionId)
        val logger = STWLoggerHelper.LOGGER
        logger.d(
            Pair.create(TAG, "subscribeToSessionEvents"),
            VOIP_TAG, "call  $currentCall"
        )
        // The call's Number thread id is narrowed to Int before it is published.
        currentCall?.threadId?.let { threadId ->
            val id = threadId.toInt()
            scope.launch { threadIdState.value = id }
        }
        outgoing = currentCall?.isSessionOutgoing == true
        onHold = currentCall?.isSessionOnHold == true

        logger.d(
            Pair.create(TAG, "subscribeToSessionEvents"),
            VOIP_TAG, "call with  type ${currentCall?.currentCallType}"
        )

        // With a call, the repository is marked ready and the active-user check runs. Without one,
        // an Error with code 18 is published.
        currentCall?.let {
            readyState.update { true }
            computeAmTheOnlyActiveUser()
        } ?: run {
            callErrorState.value = ApiResult.Error(CallError(18, ""))
        }
        // With no call, mute, noise reduction and hold all fall back to false.
        muteState.update { currentCall?.isMute == true }

        noiseReductionState.value = currentCall?.isNoiseReductionEnabled == true

        onHoldState.update { currentCall?.iAmOnHold() ?: false }

        val currentCall = this.currentCall
        // Uses the same status mapping as toSessionState. Example: status 3 with reconnecting
        // false and on hold true gives InCall(false, true). An unknown status gives null, which
        // getCallStateFlow reports as no call.
        val sessionState: CallState? = if (currentCall != null) {
            currentCall.run {
                logger.d(
                    Pair.create(TAG, "initialSessionState"),
                    VOIP_TAG, "callStatus= $callStatus"
                )
                when (callStatus) {
                    1 -> {
                        // The caller name falls back to the participant identifier when
                        // displayName is null.
                        Ringing2(
                            transferorName = callTransferorParticipant?.displayName,
                            isReconnecting = isReconnecting,
                            callerName = callerParticipant.displayName
                                ?: callerParticipant.identifier,
                            isCallIn = isCallIn,
                        )
                    }

                    2 -> {
                        Calling(
                            participantNames = participantNames,
                            isCallForwarded = callTransferor != null,
                            isReconnecting = isReconnecting
                        )
                    }

                    3 -> {
                        InCall(
                            isReconnecting,
                            isSessionOnHold
                        )
                    }

                    4 -> {
                        Stopped(9)
                    }

                    5 -> {
                        // Status 5 is resolved from the call's transfer subtype instead of the
                        // status alone.
                        mapTransferState(this)
                    }

                    else -> {
                        null
                    }
                }
            }
        } else {
            logger.d(
                Pair.create(TAG, "initialSessionState"),
                VOIP_TAG, "call is null"
            )
            null
        }
        sessionUiState.value = sessionState

        // Resets the missed count only for the states that updateMissedCount lists.
        updateMissedCount(sessionState)

        // The filter compares each event's sessionId with this.sessionId at delivery time. Events
        // that are not VoipSessionEvents yield null and are dropped while sessionId is set. Each
        // accepted event gets a new CallStateEventHandler bound to this repository and the context
        // captured here.
        subscriptions.add(
            STWCallApi.subscribeFor(
                arrayOf(
                    "voip.session.state_incall",
                    "voip.session.state_started",
                    "voip.session.state_stopped",
                    "voip.session.state_answered_from_other_device",
                    "voip.session.state_ringing",
                    "voip.session.state_calling",
                    "voip.session.state_connected",
                    "voip.session.state_reconnecting",
                    "voip.session.state_resumed",
                    "voip.session.state_onhold",
                ),
                { event -> (event as? VoipSessionEvents)?.sessionId == this.sessionId },
                { event -> CallStateEventHandler(event, this, context).handle() }
            )
        )
        currentCall?.let {
            STWLoggerHelper.LOGGER.d(
                Pair.create(TAG, "subscribeForQosListener"),
                VOIP_TAG,
                "subscribe to qos event"
            )
            // Each QoS report replaces the previous one in pendingState.
            it.setQosListener { qos -> pendingState.value = qos }
        }

        STWLoggerHelper.LOGGER.d(
            Pair.create(TAG, "subscribeForAudioPlayListener"),
            VOIP_TAG,
            "subscribe to audio play event"
        )
        // Shares enabledState with the audio-capture listener below.
        currentCall?.setAudioPlayListner { playing -> enabledState.value = playing }

        STWLoggerHelper.LOGGER.d(
            Pair.create(TAG, "subscribeForAudioCaptureListener"),
            VOIP_TAG,
            "subscribe to audio capture event"
        )
        currentCall?.setAudioCaptureListner { capturing -> enabledState.value = capturing }

        STWLoggerHelper.LOGGER.d(
            Pair.create(TAG, "subscribeForTimer"),
            VOIP_TAG, "subscribeForTimer"
        )

        // A new observer is created and registered with the call, and it is kept so
        // unsubscribeListeners can unregister it.
        currentCall?.let {
            timerListener = CallTimerObserver(
                this@CallStateRepository,
                it
            )
            it.registerForVoipCallTimerListener(
                timerListener
            )
        }
        subscriptions.add(
            STWCallApi.subscribeFor(
                arrayOf(
                    "direct.mode.service.started",
                    "direct.mode.service.stopped"
                )
            ) {
                // The state is updated before the recompute, because computeAmTheOnlyActiveUser
                // reads directModeActiveFlow.
                directModeActiveState.value = STWCallApi.isDirectModeActive()
                computeAmTheOnlyActiveUser()
            }
        )
        // The listener set holds one registration, however often the session is subscribed again.
        STWGeolocationManager.getInstance().registerDispatcherStatusListener(dispatcherStatusListener)
    }

    /**
     * Sets the UI state directly and, unlike subscribeToSessionEvents, does not touch the missed
     * count.
     */
    fun updateSessionState(callState: CallState?) {
        STWLoggerHelper.LOGGER.d(
            Pair.create(TAG, "updateSessionState"),
            VOIP_TAG,
            "sessionUiEvent: $callState"
        )
        sessionUiState.value = callState
    }

    /**
     * Only records the flag; the stream itself is not started or stopped here.
     */
    fun updateStartVideoStream(isVideoStreamAllowed: Boolean) {
        STWLoggerHelper.LOGGER.d(
            Pair.create(
                TAG,
                "updateStartVideoStream"
            ),
            VOIP_TAG,
            "isVideoStreamAllowed: $isVideoStreamAllowed"
        )
        videoStreamAllowedState.value = isVideoStreamAllowed
    }

    companion object {

        /**
         * Log tag paired with the method name in every log call of this class.
         */
        private const val TAG = "CallStateRepositoryImp"
        private const val VOIP_TAG = "VOIP"

        /**
         * The stored contact of a participant identifier (its international number). Runs on the IO
         * dispatcher. A null identifier gives null without a lookup.
         */
        suspend fun fetchCall(context: Context, sessionId: String?) =
            withContext(Dispatchers.IO) {
                // The value named sessionId is the string passed to the international-phone-number
                // lookup. The result is returned from the IO context.
                sessionId?.let { STWContactApi.getContactByInternationalPhoneNumber(context, it) }
            }

        /**
         * Example: "voip.call.in.transfer" gives Ringing and "voip.call.transferred" gives
         * Connected. Both "voip.call.transferring" and any unlisted subtype give Held.
         */
        fun mapTransferState(call: STWVCall): CallState {
            return when (call.callTransferSubType) {
                "voip.call.in.transfer" -> {
                    Ringing.INSTANCE
                }

                "voip.call.transfer.received", "voip.call.transferred.incall" -> {
                    InCall(
                        call.isReconnecting,
                        call.isSessionOnHold
                    )
                }

                "voip.call.transferring" -> {
                    Held.INSTANCE
                }

                "voip.call.transferred" -> {
                    Connected.INSTANCE
                }

                else -> {
                    Held.INSTANCE
                }
            }
        }

        /**
         * Reads the repository's current call without looking it up again. Returns null when there
         * is no call or the status is outside 1–5; statuses 1–5 map as in
         * subscribeToSessionEvents.
         */
        fun toSessionState(repository: CallStateRepository) =
            repository.currentCall?.run {
                when (callStatus) {
                    1 -> {
                        Ringing2(
                            transferorName = callTransferorParticipant?.displayName,
                            isReconnecting = isReconnecting,
                            callerName = callerParticipant.displayName ?: callerParticipant.identifier,
                            isCallIn = isCallIn,
                        )
                    }

                    2 -> {
                        Calling(
                            participantNames = participantNames,
                            isCallForwarded = callTransferor != null,
                            isReconnecting = isReconnecting
                        )
                    }

                    3 -> {
                        InCall(
                            isReconnecting,
                            isSessionOnHold
                        )
                    }

                    4 -> {
                        Stopped(9)
                    }

                    5 -> {
                        mapTransferState(this)
                    }

                    else -> {
                        null
                    }
                }
            }
    }


}
