/*
 * Reports an empty processUUID through an optional callback with error code 1; with no callback it
 * returns null and nothing is reported.
 */
package com.dormeren.smartms.lib.core.internal_ktx.mybusiness

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError

private fun saveProcessOnError(onError: ((MyBusinessError) -> Unit)?): Unit? {
    return onError?.invoke(
        MyBusinessError(
            1,
            "processUUID is empty",
            null
        )
    )
}
