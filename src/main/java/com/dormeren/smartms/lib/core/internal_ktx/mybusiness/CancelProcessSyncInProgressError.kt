/*
 * Reports an ongoing process synchronization as code 5, the same code as the other cancel
 * refusals, so only the message tells them apart.
 */
package com.dormeren.smartms.lib.core.internal_ktx.mybusiness

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError

internal fun cancelProcessSyncInProgressError(onError: ((MyBusinessError) -> Unit)?) {
    onError?.invoke(
        MyBusinessError(
            5,
            "Process synchronization in progress",
            null
        )
    )
}
