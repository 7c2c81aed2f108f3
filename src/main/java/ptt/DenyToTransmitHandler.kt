/*
 * Applies a deny-to-transmit event by recording its flag as the group deny state, working out from
 * it whether video may start, and logging the flag.
 */
package ptt

import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.events.DenyToTransmitEvent
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall

class DenyToTransmitHandler(
    private val event: STWEvent,
    private val repository: PttRepository,
) {
    suspend operator fun invoke() {
        // The event must be a DenyToTransmitEvent; any other event type makes this cast throw.
        val isChannelDenyToTransmit = (event as DenyToTransmitEvent).isDenyToTransmit
        repository.groupDenyState.value = isChannelDenyToTransmit
        // This is true only if transmission is not denied and the call isn't a visitor channel, so
        // with no current call and no denial it yields true.
        val enable =
            if (repository.groupDenyState.value) false else ((repository.currentCall as STWPTTCall?)?.isVisitorChannel() != true)
        repository.updateStartVideoStream(enable)
        STWLoggerHelper.LOGGER.d(
            Pair.create("PttRepository", "subscriberForChannelDenyToTransmitChanges"),
            "VOIP_PTT",
            "isDenyToTransmit: $isChannelDenyToTransmit}"
        )
    }
}
