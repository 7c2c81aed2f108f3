/*
 * Reports that a process cannot be completed while its synchronization is running, using error
 * code 5, the same code as the not-owner error.
 */
package com.dormeren.smartms.lib.core.internal_ktx.mybusiness

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError

internal fun completeProcessSyncInProgress(onError: ((e: MyBusinessError) -> Unit)?) {
    onError?.invoke(
        MyBusinessError(
            5,
            "Process synchronization in progress",
            null
        )
    )
}
