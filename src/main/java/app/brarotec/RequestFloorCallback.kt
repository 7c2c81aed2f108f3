/*
 * Completion callback for a floor request that logs the outcome and, on success only, runs an
 * optional follow-up action. A FlagSetter matches the () -> Unit type of that action.
 */
package app.brarotec

import android.util.Pair
import com.dormeren.smartms.lib.core.api.Error
import com.dormeren.smartms.lib.core.api.call.CallError
import com.dormeren.smartms.lib.core.api.call.CompletionCallback
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import logging.LogHelper

class RequestFloorCallback(
    private val onSuccess: (() -> Unit)?
) : CompletionCallback {
    override fun onCompletion(vCall: STWVCall) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("DMChannelRepository", "handleRequestFloor"),
            "VOIP_PTT",
            "floor requested successfully"
        )
        // When onSuccess is null, success is only logged. On error the action never runs, so
        // anything it would set stays unchanged.
        onSuccess?.invoke()
    }

    override fun onError(e: CallError) {
        LogHelper.logValue(
            "fail to request the floor with error ",
            (e as CallError).message,
            STWLoggerHelper.LOGGER,
            Pair.create("DMChannelRepository", "handleRequestFloor"),
            "VOIP_PTT"
        )
    }
}
