/*
 * Reports missing values by passing error code 5 to the error callback, and does nothing when the
 * callback is null.
 */
package com.dormeren.smartms.lib.core.internal_ktx.mybusiness.stack

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError

internal suspend fun ProcessStackImpl.reportNullValues(
    onError: ((MyBusinessError) -> Unit)?
) {
    onError?.invoke(MyBusinessError(5, "values is null"))
}
