/*
 * Reports to the optional error callback, with code 5, that the stack is no longer alive.
 */
package com.dormeren.smartms.lib.core.internal_ktx.mybusiness.stack

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError

internal fun reportCancelNotAlive(onError: ((MyBusinessError) -> Unit)?) {
    onError?.invoke(MyBusinessError(5, "The ProcessStack is no longer alive", null))
}
