/*
 * Reports an empty process name to the caller as error code 1. It does nothing when onError is
 * null.
 */
package com.dormeren.smartms.lib.core.internal_ktx.mybusiness

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError

internal fun completeProcessEmptyName(onError: ((e: MyBusinessError) -> Unit)?) {
    onError?.invoke(MyBusinessError(1, "Process name is empty!", null))
}
