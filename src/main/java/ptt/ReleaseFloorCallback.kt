/*
 * Logs the result of a floor release request. Success and failure are both logged at debug level,
 * and failure includes the call error's message. Nothing else changes.
 */
package ptt

import android.util.Pair
import com.dormeren.smartms.lib.core.api.Error
import com.dormeren.smartms.lib.core.api.call.CallError
import com.dormeren.smartms.lib.core.api.call.CompletionCallback
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.network.voip.STWVCall

internal class ReleaseFloorCallback : CompletionCallback {
    override fun onCompletion(vCall: STWVCall) {
            STWLoggerHelper.LOGGER.d(
                Pair.create("PttRepository", "handleReleaseFloor"),
                "VOIP_PTT",
                "floor released successfully"
            )
    }

    /**
     * The error is cast to CallError before its message is read, so a null error throws instead of
     * being logged.
     */
    override fun onError(error: CallError?) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("PttRepository", "handleReleaseFloor"),
            "VOIP_PTT",
            "fail to release the floor with error " + (error as CallError).message
        )
    }
}
