/*
 * Reports a request timeout through the optional error callback as MyBusinessError code 3; a null
 * onError drops it.
 */
package com.dormeren.smartms.lib.core.internal_ktx.mybusiness

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError

internal fun cancelProcessTimeoutError(onError: ((MyBusinessError) -> Unit)?) {
    onError?.invoke(
        MyBusinessError(
            3,
            "Sending request timeout",
            null
        )
    )
}
