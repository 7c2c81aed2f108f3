/*
 * A predicate that keeps only events of one kind that belong to the repository's current call, by
 * comparing the event's sessionId with currentCall's sessionIdentifier.
 */
package app.voip.onetoone

import com.dormeren.smartms.lib.core.api_ktx.call.events.ForwardEvent
import com.dormeren.smartms.lib.core.api_ktx.call.events.ParticipantEvents
import com.dormeren.smartms.lib.core.api_ktx.call.events.TransferEvent
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent

internal class SessionEventFilter(
    private val kind: Int,
    private val owner: OneToOneCallRepository,
) : (STWEvent) -> Boolean {

    /**
     * A kind of 0 selects ParticipantEvents, 1 selects TransferEvent, and any other value selects
     * ForwardEvent. With no current call the right side is null, so an event passes only if its
     * own sessionId is null.
     */
    override fun invoke(event: STWEvent): Boolean = when (kind) {
        0 -> event is ParticipantEvents &&
            event.sessionId == owner.currentCall?.sessionIdentifier
        1 -> event is TransferEvent &&
            event.sessionId == owner.currentCall?.sessionIdentifier
        else -> event is ForwardEvent &&
            event.sessionId == owner.currentCall?.sessionIdentifier
    }
}
