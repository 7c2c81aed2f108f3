/*
 * Reports through the optional error callback that the process has not started, as code 5; a null
 * callback reports nothing.
 */
package com.dormeren.smartms.lib.core.internal_ktx.mybusiness

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError

internal fun cancelProcessNotStartedError(onError: ((MyBusinessError) -> Unit)?) {
    onError?.invoke(
        MyBusinessError(
            5,
            "Cannot cancel process not started yet",
            null
        )
    )
}
