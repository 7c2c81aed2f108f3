/*
 * Logs the outcome of releasing the floor in the channel where the local user was talking, tagged
 * as handleRequestFloor under VOIP_PTT. Success is logged at debug level. Failure is logged at
 * error level with the CallError message appended. Nothing else is changed.
 */
package app.brarotec

import android.util.Pair
import com.dormeren.smartms.lib.core.api.Error
import com.dormeren.smartms.lib.core.api.call.CallError
import com.dormeren.smartms.lib.core.api.call.CompletionCallback
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.network.voip.STWVCall

class ReleasePreviousFloorCallback : CompletionCallback {
    override fun onCompletion(vCall: STWVCall) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("DMChannelRepository", "handleRequestFloor"),
            "VOIP_PTT",
            "release floor in channel I was talking : success"
        )
    }

    override fun onError(e: CallError) {
        STWLoggerHelper.LOGGER.e(
            Pair.create("DMChannelRepository", "handleRequestFloor"),
            "VOIP_PTT",
            "release floor in channel I was talking failed message: " + (e as CallError).message
        )
    }
}
