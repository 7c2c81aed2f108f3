/*
 * Completion callback for a floor release that only logs: a debug line on success, and the
 * CallError message on failure. Both are tagged as handleReleaseFloor of DMChannelRepository under
 * VOIP_PTT. Neither path changes any repository or UI state.
 */
package app.brarotec

import android.util.Pair
import com.dormeren.smartms.lib.core.api.Error
import com.dormeren.smartms.lib.core.api.call.CallError
import com.dormeren.smartms.lib.core.api.call.CompletionCallback
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import logging.LogHelper

class ReleaseFloorCallback : CompletionCallback {
    override fun onCompletion(vCall: STWVCall) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("DMChannelRepository", "handleReleaseFloor"),
            "VOIP_PTT",
            "floor released successfully"
        )
    }

    override fun onError(e: CallError) {
        LogHelper.logValue(
            "fail to release the floor with error ",
            (e as CallError).message,
            STWLoggerHelper.LOGGER,
            Pair.create("DMChannelRepository", "handleReleaseFloor"),
            "VOIP_PTT"
        )
    }
}
