/*
 * Reports through the optional error callback that the caller does not own the process, as a
 * MyBusinessError with code 5.
 */
package com.dormeren.smartms.lib.core.internal_ktx.mybusiness

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError

internal fun cancelProcessNotOwnerError(onError: ((MyBusinessError) -> Unit)?) {
    onError?.invoke(
        MyBusinessError(
            5,
            "Cannot complete process while user is not the owner",
            null
        )
    )
}
