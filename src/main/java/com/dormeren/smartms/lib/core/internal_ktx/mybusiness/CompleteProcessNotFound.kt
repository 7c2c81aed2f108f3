/*
 * Reports a missing process through the optional onError callback as MyBusinessError code 1.
 */
package com.dormeren.smartms.lib.core.internal_ktx.mybusiness

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError

suspend fun completeProcessNotFound(onError: ((MyBusinessError) -> Unit)?) {
    onError?.invoke(
        MyBusinessError(
            1,
            "Process not found!",
            null
        )
    )
}
