/*
 * Turns floor events from PTT channel calls into Speaking or Idle speaker events. It does this
 * only when the channel outranks the current call. Filtering and the priority check run at once,
 * while the contact lookup and the send run in a coroutine launched on the caller's scope.
 */
package ptt

import android.util.Pair
import app.ptt3.Idle
import app.ptt3.SpeakerEvent
import app.ptt3.Speaking
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.call.events.FloorEvent
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.launch
import text.StringFormatter

private const val TAG = "PttRepository"

class FloorEventHandler(
    private val event: STWEvent,
    private val repository: PttRepository,
    private val listener: ProducerScope<SpeakerEvent>
) {

    fun handle(scope: CoroutineScope) {
        // Only floor events for calls that are PTT channels go on; anything else returns without
        // emitting.
        if (event !is FloorEvent) return

        val call = STWCallApi.getCallWithId(event.sessionId)
        if (call !is STWPTTCall) return
        if (!call.isChannel) return

        val floorOwnerNameAndType = call.floorOwnerNameAndType
        val channelPriority = call.priority
        // With no current PTT call the baseline is 0, so any channel with priority above 0 passes.
        val currentFloorPriority = repository.pttCall?.priority ?: 0

        LOGGER.d(Pair.create(TAG, "listenToHigherPriorityChannelEvents"), "VOIP_PTT", "channelPriority = $channelPriority")
        LOGGER.d(Pair.create(TAG, "listenToHigherPriorityChannelEvents"), "VOIP_PTT", "floorOwner = $floorOwnerNameAndType")

        // Strictly higher only: channel priority 3 against a current priority of 3 is ignored,
        // while 4 against 3 goes on.
        if (!(channelPriority > currentFloorPriority)) return
        // Logs the message and returns the application context
        val context = StringFormatter.logAndGetContext(
            TAG,
            "listenToHigherPriorityChannelEvents",
            LOGGER,
            "VOIP_PTT",
            "channel received has higher priority"
        )

        val channelName = STWCallApi.getVoipChannelByGroupId(context, event.sessionId)?.channelDisplayName
        // Any floor event type other than the idle one counts as a floor start.
        val isStartFloorEvent = event.type != "voip.ptt.floor.idle"
        val sessionIdentifier = call.sessionIdentifier

        scope.launch {
            // The floor owner name may carry a domain part after "@"
            val contact = floorOwnerNameAndType.first
                ?.split("@")
                ?.firstOrNull()
                ?.let { async { repository.findParticipantContact(context, it, null) }.await() }
            val floorOwner = contact?.displayName

            // A start event carries the channel name, owner and contact, and an idle event carries
            // nothing.
            val result = if (isStartFloorEvent) {
                Speaking(sessionIdentifier, channelName, floorOwner, contact)
            } else {
                Idle
            }

            LOGGER.d(Pair.create(TAG, "listenToHigherPriorityChannelEvents"), "VOIP_PTT", "result = $result")
            // trySend does not suspend, and its returned result is not checked.
            listener.trySend(result)
        }
    }
}
