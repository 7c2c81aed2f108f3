package app.probe

import com.dormeren.smartms.lib.core.api_ktx.call.events.FloorEvent
import com.dormeren.smartms.lib.core.api_ktx.call.events.SessionStateEvents
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent

// kind 0 accepts session state events, any other kind accepts floor events; both only for the current call
internal class CallEventFilter(
    private val manager: ProbeCallManager,
    private val kind: Int
) : (STWEvent) -> Boolean {
    /**
     * The filter keeps only events whose type matches its kind and whose session id matches the
     * current call.
     */
    override fun invoke(event: STWEvent): Boolean {
        return when (kind) {
            0 -> if (event is SessionStateEvents) {
                // While pttCall is null the right side is null, so an event passes only if its own
                // session id is null too.
                event.sessionId == manager.pttCall?.sessionIdentifier
            } else false
            else -> if (event is FloorEvent) {
                event.sessionId == manager.pttCall?.sessionIdentifier
            } else false
        }
    }
}
