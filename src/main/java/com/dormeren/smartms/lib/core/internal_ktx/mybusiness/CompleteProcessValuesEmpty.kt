/*
 * Reports missing completion values through the optional onError callback as MyBusinessError code
 * 1, and does nothing without a callback.
 */
package com.dormeren.smartms.lib.core.internal_ktx.mybusiness

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError

suspend fun completeProcessValuesEmpty(onError: ((MyBusinessError) -> Unit)?) {
    onError?.invoke(
        MyBusinessError(
            1,
            "values is empty!",
            null
        )
    )
}
