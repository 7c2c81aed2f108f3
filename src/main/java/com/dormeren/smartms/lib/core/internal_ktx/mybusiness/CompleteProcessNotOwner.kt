/*
 * Reports an attempt to complete a process the user does not own as error code 5. A null onError
 * makes the call do nothing.
 */
package com.dormeren.smartms.lib.core.internal_ktx.mybusiness

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError

internal fun completeProcessNotOwner(onError: ((e: MyBusinessError) -> Unit)?) {
    onError?.invoke(
        MyBusinessError(
            5,
            "Cannot complete process while user is not the owner",
            null
        )
    )
}
