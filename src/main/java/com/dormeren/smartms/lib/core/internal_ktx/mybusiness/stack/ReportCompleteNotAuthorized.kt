/*
 * Logs a warning and then reports code 5 to the optional callback. The warning is logged even when
 * no callback is given, so the refusal still leaves a trace.
 */
package com.dormeren.smartms.lib.core.internal_ktx.mybusiness.stack

import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError

internal fun reportCompleteNotAuthorized(onError: ((MyBusinessError) -> Unit)?) {
    STWLoggerHelper.LOGGER.w(Pair.create("ProcessStackImpl", "complete"), "MY_BUSINESS", "The Complete Operation is not authorized at this step")
    onError?.invoke(MyBusinessError(5, "The Complete Operation is not authorized at this step", null))
}
