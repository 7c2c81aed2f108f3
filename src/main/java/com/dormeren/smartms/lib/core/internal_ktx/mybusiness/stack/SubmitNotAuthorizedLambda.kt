/*
 * Handles a submit the current step rejects: logs a warning tagged with the ProcessStackImpl
 * submit location, then reports a code 5 error carrying the same message.
 */
package com.dormeren.smartms.lib.core.internal_ktx.mybusiness.stack

import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import kotlinx.coroutines.CoroutineScope

// Logs and reports a submit that the current step does not allow
private class SubmitNotAuthorizedLambda(val onError: ((error: MyBusinessError) -> Unit)?) {
    suspend operator fun invoke(scope: CoroutineScope): Unit? {
        STWLoggerHelper.LOGGER.w(
            Pair.create("ProcessStackImpl", "submit"),
            "MY_BUSINESS",
            "The Submit Operation is not authorized at this step"
        )
        // Returns null when onError is null, though the warning has already been logged.
        return onError?.invoke(MyBusinessError(5, "The Submit Operation is not authorized at this step", null))
    }
}
