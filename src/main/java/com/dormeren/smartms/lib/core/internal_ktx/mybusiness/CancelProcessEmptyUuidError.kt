/*
 * Reports an empty process UUID to the optional error callback as a MyBusinessError with code 1.
 */
package com.dormeren.smartms.lib.core.internal_ktx.mybusiness

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError

internal fun cancelProcessEmptyUuidError(onError: ((MyBusinessError) -> Unit)?) {
    onError?.invoke(
        MyBusinessError(
            1,
            "processUUID is empty",
            null
        )
    )
}
