/*
 * Handles a failed save: the error is logged as a warning tagged with the ProcessStackImpl
 * saveProcess location, then passed unchanged to onError.
 */
package com.dormeren.smartms.lib.core.internal_ktx.mybusiness.stack

import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError

// Logs a failed save and forwards the error
private class SaveFailureLambda(val onError: ((error: MyBusinessError) -> Unit)?) :
    (MyBusinessError) -> Unit {
    override fun invoke(error: MyBusinessError) {
        STWLoggerHelper.LOGGER.w(
            Pair.create("ProcessStackImpl", "saveProcess"),
            "MY_BUSINESS",
            "save process failed = $error"
        )
        // Logging happens even when onError is null; only the forwarding is skipped.
        onError?.invoke(error)
    }
}
