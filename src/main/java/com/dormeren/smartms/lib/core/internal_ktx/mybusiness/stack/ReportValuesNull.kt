/*
 * Reports code 5 with a values-null message; nothing happens without a callback.
 */
package com.dormeren.smartms.lib.core.internal_ktx.mybusiness.stack

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError

internal fun reportValuesNull(onError: ((MyBusinessError) -> Unit)?) {
    onError?.invoke(MyBusinessError(5, "values is null"))
}
