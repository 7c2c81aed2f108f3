/*
 * Handles one floor event of the queued PTT session. A granted event ends queuing. An idle event,
 * if a session is still queued, first asks every channel and DM call where this user is talking or
 * pending to release the floor. It then makes the queued session the active call and requests the
 * floor on it. The releases and the request are sent one after another without waiting for their
 * callbacks.
 */
package ptt.queuing

import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.network.voip.FloorControlChannel
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall

class FloorIdleEventListener(val event: STWEvent) {
    fun handle() {
        STWLoggerHelper.LOGGER.d(
            Pair.create("PttQueuingManager", "releaseFloorEventListener"),
            "VOIP_PTT",
            "eventType: ${event.type}",
        )
        // Other event types fall through and do nothing.
        when (event.type) {
            "voip.ptt.floor.granted" -> {
                PttQueuingManager.clearFloorQueue()
            }
            "voip.ptt.floor.idle" -> {
                val nextSessionID = PttQueuingManager.currentSessionId
                // Null means the queue was cleared before this handler ran, for example by a
                // granted event or by the session stopping, so no floor is requested.
                if (nextSessionID != null) {
                    releaseFloorInAllOpenedChannel()
                    releaseFloorInAllOpenedDM()
                    requestFloorFromNextScheduledSession(nextSessionID)
                }
            }
        }
    }

    // Release the floor in the channel is-talking mode
    fun releaseFloorInAllOpenedChannel(){
        // Release the floor in the channel is-talking mode
        STWCallApi.getAllChannelCalls().filterIsInstance<STWPTTCall>().forEach { call ->
            if (call.iAmTalking() || call.isPendingMode) {
                call.releaseFloor(ChannelFloorReleaseCallback())
            }
        }
    }

    // Release the floor in a DM mode
    fun releaseFloorInAllOpenedDM(){
        // Release the floor in a DM mode
        STWCallApi.getAllDMChannelCalls().forEach { call ->
            if (call.iAmTalking() || call.isPendingMode) {
                call.releaseFloor(DmFloorReleaseCallback())
            }
        }
    }

    fun requestFloorFromNextScheduledSession(nextSessionID: String){
        // request the Floor from next scheduled channel
        val call = STWCallApi.getCallWithId(nextSessionID)
        call?.let {
            // The active call is switched before the request and is not reset if the request
            // fails.
            STWCallApi.setActiveCallID(it.sessionIdentifier)
            val result = if (it is STWPTTCall) {
                it.requestMediaBurst(FloorRequestCallback())
            } else {
                (it as FloorControlChannel).requestMediaBurst(FloorRequestCallback())
            }
            STWLoggerHelper.LOGGER.d(
                Pair.create("PttQueuingManager", "handleRequestFloor"),
                "VOIP_PTT",
                "requestMediaBurst with result =  $result"
            )
        }

    }
}
