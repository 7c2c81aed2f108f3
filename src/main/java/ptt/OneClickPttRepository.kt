package ptt

import android.content.Context
import app.call4.CallSessionFactory
import app.call4.ContactSearchCallback
import app.call4.ConversationParams
import app.callstate.CallLabel
import app.config7.AppConfig
import app.di.PreferenceStore
import app.util.VoipCallUtil
import com.dormeren.smartms.call.features.ptt.data.PttSessionInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.launch

/**
 * One-click PTT from a contact list (the floating push button): the PTT session to the selected
 * recipients ([useCaseCallInfo]) is created on the first press and then handled as an open PTT
 * session ([session]). [callLabel] holds the session request (a [PttSessionInfo]).
 */
@OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
class OneClickPttRepository(
    private val context: Context,
    val useCaseCallInfo: ConversationParams,
    var callLabel: CallLabel?,
) {
    private val scope = CoroutineScope(Dispatchers.Main)
    private val sessionState = MutableStateFlow<PttRepository?>(null)
    private var longPressJob: Job? = null

    /** Set once a long press has started the session, so the action up does not update it again. */
    var skipActionUp = false

    val session: PttRepository? get() = sessionState.value

    /** The session screen states of the current session. */
    val uiEvents = sessionState.filterNotNull().flatMapLatest { it.sessionUiState }.filterNotNull()

    /** Starts (connects) a PTT session for the request; it becomes [session]. */
    suspend fun updateSession(context: Context, callInfo: CallLabel) {
        val repository = PttRepository(context, callInfo)
        sessionState.value = repository
        repository.connectCall(context, callInfo)
    }

    fun startCallScreen() {
        val repository = session ?: return
        VoipCallUtil.startCallScreen(context, 4, repository.sessionId,
            (callLabel as? PttSessionInfo)?.isEmergencyChannel == true, true, false)
    }

    fun releaseFloor() {
        session?.releaseFloor()
    }

    /** A click: the session is created and its screen opened. */
    fun start(callback: ContactSearchCallback) {
        scope.launch { DelayedSessionStart(this@OneClickPttRepository, context, callback)() }
    }

    /** Without a session the press starts one after the long-press timeout; with one it is a PTT press. */
    fun handlePttActionDown(callback: ContactSearchCallback) {
        session?.let { return it.handlePttActionDown(context, callback) }
        skipActionUp = false
        longPressJob = scope.launch { LongPressSessionStart(this@OneClickPttRepository, context, callback)() }
    }

    fun handlePttActionUp(callback: ContactSearchCallback?) {
        if (longPressJob == null) {
            session?.handlePttActionUp(context, callback)
            return
        }
        longPressJob?.cancel()
        longPressJob = null
        val actionMode = PreferenceStore.getPreferences(context)
            .getInt("setting_walkie_talkie_action_mode", AppConfig.retryCount)
        val actionUp = OneClickActionUp(this, actionMode, context)
        scope.launch {
            // After a long press the session is already created: only the action up runs.
            if (skipActionUp) {
                actionUp((callLabel as? PttSessionInfo)?.isEmergencyChannel == true)
            } else {
                CallSessionFactory.createCallSession(context, useCaseCallInfo, callback, actionUp::invoke)
            }
        }
    }
}
