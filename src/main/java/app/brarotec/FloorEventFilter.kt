/*
 * Supplies predicates that accept an event only when it belongs to the DM channel's current call,
 * so a subscription ignores events from other sessions. The kind value picks the event type and
 * which session id of the current call is compared.
 */
package app.brarotec

import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.events.FloorEvent
import com.dormeren.smartms.lib.core.api_ktx.call.events.MediaCallEvent
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent

class FloorEventFilter(
    private val dmChannel: DMChannelRepository,
    private val kind: Int,
) : (STWEvent) -> Boolean {

    /**
     * Kinds 0 and 1 accept the same events, FloorEvents whose sessionId equals currentCall's
     * sessionIdentifier; kind 1 also logs both ids. With no current call, the event's id is
     * compared with null.
     */
    override fun invoke(stwEvent: STWEvent): Boolean {
        return when (kind) {
            0 -> {
                stwEvent is FloorEvent && (stwEvent as FloorEvent).sessionId == (dmChannel.currentCall)?.sessionIdentifier
            }
            1 -> {
                STWLoggerHelper.LOGGER.d(Pair.create("DMChannelRepository", "subscribeToFloorEvents"), "VOIP_PTT", "call?.sessionIdentifier: ${dmChannel.currentCall?.sessionIdentifier}")
                (stwEvent is FloorEvent) && run {
                    STWLoggerHelper.LOGGER.d(Pair.create("DMChannelRepository", "subscribeToFloorEvents"), "VOIP_PTT", "stwEvent.sessionId : ${(stwEvent as FloorEvent).sessionId}")
                    stwEvent.sessionId == dmChannel.currentCall?.sessionIdentifier
                }
            }
            else -> {
                (stwEvent as MediaCallEvent.BurstRecordedChanged).sessionId == (dmChannel.currentCall)?.sessionID
            }
        }
    }
}
