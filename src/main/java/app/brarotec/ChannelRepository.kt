/*
 * Keeps the state of one group voice channel session on top of PttRepository. The group id comes
 * from the session id with its "group:" prefix removed. The matching voice channel is streamed
 * into channelStateFlow on an IO coroutine. Emergency state is taken from the emergency API at
 * start and then updated from subscribed emergency events and session updates. A separate flow
 * exposes this session's tail time from ChannelTailTimeManager.
 */
package app.brarotec

import android.content.Context
import android.util.Pair
import app.callstate.CallLabel
import app.ptt.ChannelTailTimeManager
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model.STWVoipChannel
import com.dormeren.smartms.lib.core.api_ktx.call.events.EmergencyChangedEvent
import com.dormeren.smartms.lib.core.api_ktx.call.events.SessionUpdatedEvent
import com.dormeren.smartms.lib.core.api_ktx.emergency.STWEmergencyApi
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.api_ktx.events.STWEventListener
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import ptt.PttRepository

class ChannelRepository(context: Context, sessionId: String) : PttRepository(context, sessionId) {

    /**
     * emergencyStateFlow is this same mutable instance, not a read-only view, so Java callers can
     * also write it.
     */
    private val emergencyFlow = MutableStateFlow(false)

    @JvmField
    val emergencyStateFlow = emergencyFlow

    /**
     * channelState is the read-only view that Java callers see as a field.
     */
    val channelStateFlow = MutableStateFlow<STWVoipChannel?>(null)
    @JvmField
    val channelState = channelStateFlow.asStateFlow()

    /**
     * Stays null until initialize parses the session id.
     */
    var groupId: Long? = null
        private set

    /**
     * Runs after the property initializers above, so the flows exist before initialize writes to
     * them.
     */
    init {
        initialize(context, sessionId)
    }

    /**
     * Example: "group:42" becomes "42" and then 42L. A session id whose remainder is not numeric
     * makes toLong throw NumberFormatException. Each call starts another collector and adds
     * another subscription.
     */
    fun initialize(context: Context, sessionId: String) {
        val groupId = sessionId.replace("group:", "")
        this.groupId = groupId.toLong()
        // The collector runs until scope is cancelled, copying every emitted channel into
        // channelStateFlow.
        scope.launch(Dispatchers.IO) {
            STWCallApi.getVoipChannelByGroupIdAsFlow(context, groupId).collect {
                (channelStateFlow).value = it
            }
        }

        // The channel starts as an emergency only if both API checks hold.
        val isEmergencyChannel = STWEmergencyApi.isActiveChannelEmergencyCallType() && STWEmergencyApi.canRaiseChannelToEmergencyMode()
        emergencyFlow.value = isEmergencyChannel

        // The callback casts every event it receives to EmergencyChangedEvent.
        val emergencyFeatureChangedCallback = STWEventListener<STWEvent> {
            updateIsSessionEmergency((it as EmergencyChangedEvent).isEmergencySession)
        }
        val emergencyFeatureChangedSubscription = STWEmergencyApi.subscribeFor(
            arrayOf("emergency.call.features.changed"),
            emergencyFeatureChangedCallback
        )
        // Stored with the inherited subscriptions.
        subscriptions.add(emergencyFeatureChangedSubscription)
    }

    override fun onSessionUpdated(sessionUpdatedEvent: SessionUpdatedEvent) {
        super.onSessionUpdated(sessionUpdatedEvent)
        // After the base handling, only emergency-changed updates also refresh the emergency
        // state.
        if (sessionUpdatedEvent is EmergencyChangedEvent)
            updateIsSessionEmergency(sessionUpdatedEvent.isEmergencySession)
    }

    /**
     * The shared tail time is cleared only when a different session is the active call; it is kept
     * when no call is active or when this session is active.
     */
    fun resetTailTime() {
        val activeChannelId = STWCallApi.activeCallID
        STWLoggerHelper.LOGGER.d(Pair.create("ChannelRepository", "resetTailTime"), "VOIP_CHANNEL_PTT", "activeChannelId = $activeChannelId," + " channelSessionId: $sessionId")
        if (activeChannelId != null && activeChannelId != sessionId) {
            ChannelTailTimeManager.clearChannelTailTime()
        }
    }

    override fun initMedia(context: Context) {
        // Re-runs initialize with the current call's session id; nothing happens when there is no
        // call or its id is null.
        currentCall?.let {
            val sessionId = it.sessionID
            sessionId?.let { initialize(context, sessionId) }
        }
    }

    fun createChannelStateFlow(): StateFlow<Any?> {
        // The tail time duration of the shared channel tail time state while it names this session.
        val channelSessionId = sessionId ?: ""
        // Until a matching entry arrives, the flow holds 1. The upstream is collected only while
        // there are subscribers, and each call builds a new flow. A null sessionId is compared as
        // an empty string.
        return ChannelTailTimeManager.sessionState
            .filter { it.sessionId == channelSessionId }
            .map { it.duration }
            .stateIn(MainApplication.mMainApplicationCoroutineScope, SharingStarted.WhileSubscribed(), 1)
    }

    override fun initCallUi(context: Context) {
    }

    override suspend fun requestCallInfo(context: Context, info: CallLabel): ApiResult<STWVCall> {
        throw NullPointerException()
    }

    fun onCleared() {
    }
}
