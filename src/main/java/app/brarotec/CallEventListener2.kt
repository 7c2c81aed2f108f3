/*
 * Reacts to call SDK events for DMChannelRepository, with the constructor's kind choosing the
 * reaction. Kind 0 checks whether the repository's current call is the SDK's active call and
 * publishes the result to booleanState. Any other kind launches a coroutine on the repository
 * scope that logs the event and marks an instant-replay burst as recorded.
 */
package app.brarotec

import android.util.Pair
import app.ptt3.PttInstantReplayState
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.api_ktx.events.STWEventListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class CallEventListener2(
    private val owner: DMChannelRepository,
    private val kind: Int
) : STWEventListener<STWEvent> {

    override fun onEvent(event: STWEvent) {
        when (kind) {
            0 -> {
                // With no currentCall the left side is null, and that null is compared with the
                // active call ID as it is.
                val isActiveCall = owner.currentCall?.sessionIdentifier == STWCallApi.getActiveCallID()
                owner.booleanState.value = isActiveCall
            }
            else -> {
                owner.scope.launch {
                    STWLoggerHelper.LOGGER.d(Pair.create("DMChannelRepository", "observerNewInstantReplayBurstReceived"), "VOIP_PTT", "BURST_RECORDED recived")
                    // Keeps the visibility flag and marks a burst as recorded.
                    owner._recordingState.value = PttInstantReplayState(owner._recordingState.value.isPttInstantReplayVisible, true)
                }
            }
        }
    }
}
