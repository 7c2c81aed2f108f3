/*
 * Completion callback that releaseFloor receives for DM calls in releaseFloorInAllOpenedDM. It
 * only logs whether the release succeeded or failed and leaves all queuing state as it is.
 */
package ptt.queuing

import android.util.Pair
import com.dormeren.smartms.lib.core.api.Error
import com.dormeren.smartms.lib.core.api.call.CallError
import com.dormeren.smartms.lib.core.api.call.CompletionCallback
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.network.voip.STWVCall

class DmFloorReleaseCallback : CompletionCallback {
    override fun onCompletion(vCall: STWVCall) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("PttQueuingManager", "handleRequestFloor"),
            "VOIP_PTT",
            "release floor in DM channel I was talking success"
        )
    }

    /**
     * A failure is logged and not retried, and nothing here passes it back to the code that asked
     * for the release.
     */
    override fun onError(e: CallError) {
        val error = e as CallError
        STWLoggerHelper.LOGGER.e(
            Pair.create("PttQueuingManager", "handleRequestFloor"),
            "VOIP_PTT",
            "release floor in DM channel I was talking failed message: ${error.message}"
        )
    }
}
