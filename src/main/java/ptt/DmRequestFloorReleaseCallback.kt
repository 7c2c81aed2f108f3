/*
 * Logs the outcome of releasing the floor in a DM channel the user was talking in: completion is
 * logged at debug level, and failure at error level with the call error's message. Neither path
 * changes any state.
 */
package ptt

import android.util.Pair
import com.dormeren.smartms.lib.core.api.Error
import com.dormeren.smartms.lib.core.api.call.CallError
import com.dormeren.smartms.lib.core.api.call.CompletionCallback
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.network.voip.STWVCall

internal class DmRequestFloorReleaseCallback : CompletionCallback {
    override fun onCompletion(vCall: STWVCall) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("PttRepository", "handleRequestFloor"),
            "VOIP_PTT",
            "release floor in DM channel I was talking : success"
        )
    }

    /**
     * The message is read through a cast to CallError, so a null error throws here and is not
     * logged.
     */
    override fun onError(error: CallError?) {
        STWLoggerHelper.LOGGER.e(
            Pair.create("PttRepository", "handleRequestFloor"),
            "VOIP_PTT",
            "release floor in DM channel I was talking failed message: " + (error as CallError).message
        )
    }
}
