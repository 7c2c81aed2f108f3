package handlers

import android.util.Pair
import app.call5.CallManager
import app.voip2.CallManager as callEventBus
import com.dormeren.smartms.lib.core.api_ktx.call.events.SessionStateEvents
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.voip.Event
import com.dormeren.smartms.voip.monp.Call

/**
 * Stack event handler of a direct-mode (MONP) call: VoipSessionManager binds the floor control
 * channel as the call's user data, then sets this handler (kind 7). The call and participant
 * events reach the channel the way VoipStackListener hands the ACM calls' events to their
 * session holder; the ACM-only steps there (SIP wake-up on connect, new-messages fetch on
 * reconnect, incoming-call jobs, channel auto-hold) have no direct-mode counterpart.
 */
class EventHandlerAdapter(private val kind: Int) : Call.EventHandlerInterface {

    override fun onEvent(call: Call, event: Event) {
        val sessionHolder = call.userData as? STWVCall
        if (sessionHolder == null) {
            Logger.e(Pair.create("DirectModeManager", "onEvent"), "DIRECT_MODE", "$event for unknown call (kind $kind)")
            return
        }
        when (event.category) {
            Event.CATEGORY_CALL -> when (event) {
                Event.CALL_CONNECTED -> {
                    sessionHolder.resetLastFailedEvent()
                    sessionHolder.handleSessionConnected()
                }
                Event.CALL_RECONNECTING -> {
                    sessionHolder.resetLastFailedEvent()
                    sessionHolder.handleReconnecting()
                }
                Event.CALL_STARTED -> {
                    sessionHolder.resetLastFailedEvent()
                    sessionHolder.handleStackStarted()
                }
                Event.CALL_RESUMED -> {
                    CallManager.getInstance().notifySessionResumed(sessionHolder)
                    callEventBus.dispatch(SessionStateEvents("voip.session.state_resumed", sessionHolder.sessionIdentifier))
                }
                Event.CALL_ON_HOLD -> {
                    CallManager.getInstance().notifySessionOnHold(sessionHolder)
                    callEventBus.dispatch(SessionStateEvents("voip.session.state_onhold", sessionHolder.sessionIdentifier))
                }
                Event.CALL_FAILED -> sessionHolder.handleStackFailed(event)
                Event.CALL_DISCONNECTED, Event.CALL_CANCELLED, Event.CALL_STOPPED -> sessionHolder.handleStackStopped(event)
                else -> {
                }
            }
            Event.CATEGORY_CALL_PARTICIPANT -> {
                sessionHolder.resetLastFailedEvent()
                sessionHolder.handleParticipant(event)
            }
            else -> {
            }
        }
    }
}
