package app.voip.coroutines

import android.util.Pair
import app.voip.CallType
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.call.events.VoipSessionEvents
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.awaitCancellation
import kotlin.coroutines.Continuation

/**
 * Keeps the waiting screen's status (contactFlow, drawn by CallStatusUpdater) in step with the
 * waiting call, the one CallStateCollector sets as currentCall: each state event of that session
 * gives its [CallType] (calling: TRYING; ringing: RINGING; started, connected, in call or resumed:
 * ACCEPTED; stopped or closed: REJECTED; put on hold: ON_HOLD, or PENDING while a PTT call waits in
 * pending mode — both only for a PTT call, the kind that screen reads for them). The subscription
 * lasts as long as the view model scope. The continuation argument is the R8 lambda form's, unused.
 */
class ContactStateCoroutine(
    private val viewModel: WaitingVoipSessionViewModel,
    @Suppress("UNUSED_PARAMETER") continuation: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val subscription = STWCallApi.subscribeFor(
            arrayOf(
                "voip.session.state_calling", "voip.session.state_ringing", "voip.session.state_started",
                "voip.session.state_connected", "voip.session.state_incall", "voip.session.state_resumed",
                "voip.session.state_onhold", "voip.session.state_stopped", "voip.session.state_closed"
            ),
            { event -> (event as? VoipSessionEvents)?.sessionId == viewModel.currentCall?.sessionIdentifier }
        ) { event ->
            val state = stateOf(event.type)
            STWLoggerHelper.LOGGER.d(
                Pair.create("WaitingVoipSessionViewModel", "observeCallState"), "VOIP",
                "event: ${event.type}, state: $state"
            )
            if (state != null) viewModel.contactFlow.value = state
        }
        try {
            awaitCancellation()
        } finally {
            subscription.dispose()
        }
    }

    private fun stateOf(eventType: String): CallType? = when (eventType) {
        "voip.session.state_calling" -> CallType.TRYING
        "voip.session.state_ringing" -> CallType.RINGING
        "voip.session.state_started", "voip.session.state_connected",
        "voip.session.state_incall", "voip.session.state_resumed" -> CallType.ACCEPTED
        "voip.session.state_stopped", "voip.session.state_closed" -> CallType.REJECTED
        "voip.session.state_onhold" -> (viewModel.currentCall as? STWPTTCall)?.let {
            if (it.isPendingMode) CallType.PENDING else CallType.ON_HOLD
        }
        else -> null
    }
}
