/*
 * Reports an empty process UUID as error code 1, the same code the empty-name error uses.
 */
package com.dormeren.smartms.lib.core.internal_ktx.mybusiness

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError

internal fun completeProcessEmptyUuid(onError: ((e: MyBusinessError) -> Unit)?) {
    onError?.invoke( MyBusinessError(1, "processUUID is empty", null))
}
