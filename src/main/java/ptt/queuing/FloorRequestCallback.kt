/*
 * Completion callback for requestMediaBurst on the queued session, and it only logs the outcome.
 * It does not clear the queue, because that happens when the granted event or the session stop
 * event reaches PttQueuingManager.
 */
package ptt.queuing

import android.util.Pair
import com.dormeren.smartms.lib.core.api.Error
import com.dormeren.smartms.lib.core.api.call.CallError
import com.dormeren.smartms.lib.core.api.call.CompletionCallback
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.network.voip.STWVCall

class FloorRequestCallback : CompletionCallback {
    override fun onCompletion(vCall: STWVCall) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("PttQueuingManager", "handleRequestFloor"),
            "VOIP_PTT",
            "floor requested successfully"
        )
    }

    /**
     * A failure is only logged, so the session stays queued.
     */
    override fun onError(e: CallError) {
        val error = e as CallError
        STWLoggerHelper.LOGGER.d(
            Pair.create("PttQueuingManager", "handleRequestFloor"),
            "VOIP_PTT",
            "fail to request the floor with error ${error.message}"
        )
    }
}
