/*
 * Logs the outcome of releasing the floor in a channel the user was talking in: completion is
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

internal class RequestFloorReleaseCallback : CompletionCallback {
    override fun onCompletion(vCall: STWVCall) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("PttRepository", "handleRequestFloor"),
            "VOIP_PTT",
            "release floor in channel I was talking : success"
        )
    }

    /**
     * The error is cast to CallError before its message is read, so a null error throws instead of
     * being logged.
     */
    override fun onError(error: CallError?) {
        STWLoggerHelper.LOGGER.e(
            Pair.create("PttRepository", "handleRequestFloor"),
            "VOIP_PTT",
            "release floor in channel I was talking failed message: " + (error as CallError).message
        )
    }
}
