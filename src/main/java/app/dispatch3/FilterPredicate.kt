package app.dispatch3

import com.dormeren.smartms.lib.core.api_ktx.call.events.VoipSessionEvents
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent

/**
 * Event filter of one VoIP session for STWCallApi.subscribeFor / subscribeForSingle: keeps the
 * session events whose session id is [sessionId]. Kind 5 filters the voip.session.* state events
 * of the waiting call (WaitingVoipSessionActivity), kind 1 the "voip.session.state_started" event
 * of the session whose channel name is to be spoken (ChannelNameSpeaker).
 */
class FilterPredicate(private val sessionId: String?, private val kind: Int) : (STWEvent) -> Boolean {

    override fun invoke(event: STWEvent): Boolean = when (kind) {
        1, 5 -> event is VoipSessionEvents && event.sessionId == sessionId
        else -> false
    }
}
