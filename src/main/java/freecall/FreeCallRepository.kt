package freecall

import android.content.Context
import android.util.Pair
import app.voip.onetoone.ViewModelCache
import app.voip.onetoone.OneToOneCallRepository
import app.callstate.CallLabel
import app.callstate.ThreadInfo
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.call.error.CallError
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.network.voip.STWFreeCall
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.lib.core.api_ktx.call.events.VoipSessionEvents
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

open class FreeCallRepository : OneToOneCallRepository {
    private val secondarySessionActive = MutableStateFlow(false)
    val secondarySessionActiveFlow = secondarySessionActive.asStateFlow()
    private val callPairState = MutableStateFlow(Pair.create<String?, String?>(null, null))
    private var callPairJob: Job? = null
    val callPairFlow = callPairState
    /**
     * The secondary call as a flow (ComponentHolder, the free-call screen's state holder, reads it
     * as `asStateFlow(secondaryCall)`); every change of [secondaryCall] goes through it.
     */
    @JvmField
    val secondaryCallState = MutableStateFlow<STWFreeCall?>(null)
    private var secondaryCall: STWFreeCall?
        get() = secondaryCallState.value
        set(value) {
            secondaryCallState.value = value
        }

    companion object {
        // calls whose status is 1 are not counted
        @JvmStatic
        fun getNonIdleAudioCalls() = STWCallApi.allLiveAudioCalls().filter { it.callStatus != 1 } as ArrayList<STWVCall>
    }

    constructor(context: Context, sessionId: String) : super(context, sessionId) {
        updateSessions(context)
        STWLoggerHelper.LOGGER.d(Pair.create("FreeCallRepository", "constructor"), "VOIP", "sessionId: $sessionId")
    }

    /**
     * Unlike the session-id constructor, this one does not look for a secondary session, so
     * initMedia (refreshing the sessions) has to run before secondary state is filled.
     */
    constructor(context: Context, callInfo: CallLabel) : super(context, callInfo) {
        STWLoggerHelper.LOGGER.d(Pair.create("FreeCallRepository", "constructor"), "VOIP", "VoIPCallInfo: $callInfo")
    }

    override suspend fun requestCallInfo(context: Context, callInfo: CallLabel): ApiResult<STWVCall> {
        val oneToOneCallInfo = callInfo as ThreadInfo
        // A thread id takes precedence over the recipient. If neither is set, the call is not
        // started and an error result is returned.
        oneToOneCallInfo.threadId?.let {
            return STWCallApi.startFreeCall(context, it, oneToOneCallInfo.type, oneToOneCallInfo.anonymous)
        }
        return oneToOneCallInfo.recipient?.let {
            STWCallApi.startFreeCall(context, it, oneToOneCallInfo.type, oneToOneCallInfo.anonymous)
        } ?: ApiResult.Error(CallError(18, ""))
    }

    suspend fun mergeSessions(context: Context, sessionIdToMerge: String): ApiResult<*> {
        STWLoggerHelper.LOGGER.i(Pair.create("FreeCallRepository", "merge"), "VOIP", " merge calls")
        // Merging needs both the primary session id and the secondary call's id. If either is
        // missing, no API call is made.
        return if (sessionId != null && secondaryCall?.sessionID != null) {
            val mergeResult = STWCallApi.mergeCalls(
                context,
                sessionId.toString(),
                secondaryCall?.sessionID!!,
                sessionIdToMerge
            )
            if (mergeResult is ApiResult.Success) {
                // Only after a successful merge do both repositories stop listening. A failed
                // merge leaves their listeners in place.
                val currentCallRepository = ViewModelCache.get(sessionId!!)
                val secondaryCallRepo = ViewModelCache.get(secondaryCall?.sessionIdentifier!!)
                currentCallRepository?.unsubscribeListeners()
                secondaryCallRepo?.unsubscribeListeners()
            }
            mergeResult
        } else {
            ApiResult.Error<STWVCall>(CallError(34, "sessionIds are null"))
        }
    }

    fun updateSessions(context: Context) {
        val freeCallCount = getNonIdleAudioCalls().size
        if (freeCallCount == 2) {
            STWLoggerHelper.LOGGER.d(Pair.create("FreeCallRepository", "updateIfTowSession"), "VOIP", "there is two session : need to retrieve secondary session and listen for updates...")
            secondarySessionActive.value = true
            getNonIdleAudioCalls().forEach {
                // With exactly two non-idle calls, the one whose identifier differs from the
                // primary call becomes the secondary call. If no primary call is known yet, both
                // differ and the last one in the list wins.
                if (it.sessionIdentifier != currentCall?.sessionIdentifier) { secondaryCall = it as STWFreeCall }
            }
            STWLoggerHelper.LOGGER.d(Pair.create("FreeCallRepository", "updateIfTowSession"), "VOIP", "primary sessionId : ${currentCall?.sessionIdentifier}" + " - secondary sessionId: ${secondaryCall?.sessionIdentifier}")
            callPairJob?.cancel()
            callPairJob = scope.launch {
                secondaryCall?.let { call -> publishCallPair(context, call) }
            }
        } else {
            // Any count other than two, including zero, one or three and more, clears all
            // secondary state and resets the pair to two nulls.
            STWLoggerHelper.LOGGER.w(Pair.create("FreeCallRepository", "updateIfTowSession"), "VOIP", "freeCallCount = $freeCallCount")
            callPairJob?.cancel()
            secondarySessionActive.value = false
            secondaryCall = null
            callPairState.value = Pair.create<String?, String?>(null, null)
        }

        // Subscribe only when a secondary call was found. The filter reads secondaryCall when each
        // event arrives, not when subscribing, so it follows later reassignment and stops matching
        // once the field is cleared.
        if (secondaryCall != null) {
            val disposable = STWCallApi.subscribeFor(
                arrayOf("voip.session.state_stopped"),
                { event -> (event as? VoipSessionEvents)?.sessionId == secondaryCall?.sessionIdentifier },
                { event -> onSessionEvent(context, event.type) }
            )
            subscriptions.add(disposable)
        }
    }

    /**
     * The ended secondary session's repository stops listening and leaves the cache, and the
     * secondary state is cleared.
     */
    private fun releaseSession(context: Context, sessionId: String) {
        callPairJob?.cancel()
        STWLoggerHelper.LOGGER.d(Pair.create("FreeCallRepository", "releaseSession"), "VOIP", "secondary sessionId: $sessionId")
        ViewModelCache.get(sessionId)?.unsubscribeListeners()
        ViewModelCache.remove(sessionId)
        secondarySessionActive.value = false
        secondaryCall = null
        callPairState.value = Pair.create<String?, String?>(null, null)
    }

    /**
     * The two sessions of a swap (LiveCallLambda kind 0), set by [onSwap]: [firstCall] is the one the
     * user is talking in, which the swap puts on hold, [secondCall] the one waiting on hold, which it
     * resumes.
     */
    var firstCall: STWVCall? = null
        private set
    var secondCall: STWVCall? = null
        private set

    /**
     * Before a swap: of the primary and the secondary session, the one not on hold becomes
     * [firstCall] and the held one [secondCall] (primary first when neither or both are held).
     */
    fun onSwap() {
        val primary = currentCall
        val secondary = secondaryCall
        if (primary != null && primary.iAmOnHold() && secondary != null && !secondary.iAmOnHold()) {
            firstCall = secondary
            secondCall = primary
        } else {
            firstCall = primary
            secondCall = secondary
        }
        STWLoggerHelper.LOGGER.d(Pair.create("FreeCallRepository", "onSwap"), "VOIP", "active sessionId: ${firstCall?.sessionIdentifier} - held sessionId: ${secondCall?.sessionIdentifier}")
    }

    /**
     * After a swap the session [sessionId] is the one talked in again: the pair shown for the other
     * session (its remote number, then the contact name once found, as [updateSessions] publishes
     * it) now names the session that was put on hold.
     */
    fun onSessionResumed(context: Context, sessionId: String) {
        val heldCall = listOfNotNull(currentCall, secondaryCall)
            .firstOrNull { it.sessionIdentifier != sessionId } ?: return
        STWLoggerHelper.LOGGER.d(Pair.create("FreeCallRepository", "onSessionResumed"), "VOIP", "resumed sessionId: $sessionId - held sessionId: ${heldCall.sessionIdentifier}")
        callPairJob?.cancel()
        callPairJob = scope.launch { publishCallPair(context, heldCall) }
    }

    /** Publishes [call]'s remote number in [callPairState], then its contact name once found. */
    private suspend fun publishCallPair(context: Context, call: STWVCall) {
        findRemoteParticipant(call)?.let { participant ->
            val phoneNumber = participant.identifier
            // Publish the number with no name first, so observers can show the number
            // before the contact lookup finishes. Each later contact emission replaces
            // the pair, and a null contact leaves the name null.
            callPairState.value = Pair.create<String?, String?>(phoneNumber, null)
            withContext(Dispatchers.IO) {
                STWContactApi.getContactByInternationalPhoneNumberAsFlow(context, phoneNumber)
                    ?.collect { contact ->
                        callPairState.value = Pair.create<String?, String?>(phoneNumber, contact?.displayName)
                    }
            }
        }
    }

    override fun isSessionSupported() = STWCallApi.allLiveAudioCalls().isEmpty()

    override fun initMedia(context: Context) = updateSessions(context)

    override fun onSessionEvent(context: Context, eventType: String) {
        super.onSessionEvent(context, eventType)

        // remote user stopped secondary session
        if (eventType == "voip.session.state_stopped"
            && secondarySessionActiveFlow.value) {
            secondaryCall?.sessionIdentifier?.let {
                releaseSession(context, it)
            }
        }
    }
}
