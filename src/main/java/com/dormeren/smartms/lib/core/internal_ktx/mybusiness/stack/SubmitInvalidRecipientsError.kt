/*
 * Reports invalid recipients by passing error code 1 to the error callback, and does nothing when
 * the callback is null.
 */
package com.dormeren.smartms.lib.core.internal_ktx.mybusiness.stack

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError

internal suspend fun ProcessStackImpl.reportInvalidRecipients(
    onError: ((MyBusinessError) -> Unit)?
) {
    onError?.invoke(MyBusinessError(1, "Invalid recipients"))
}
