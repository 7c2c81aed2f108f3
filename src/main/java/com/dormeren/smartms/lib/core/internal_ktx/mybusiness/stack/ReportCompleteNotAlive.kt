/*
 * Reports code 5 with the not-alive message to the optional callback; nothing happens when the
 * callback is null.
 */
package com.dormeren.smartms.lib.core.internal_ktx.mybusiness.stack

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError

internal fun reportCompleteNotAlive(onError: ((MyBusinessError) -> Unit)?) {
    onError?.invoke(MyBusinessError(5, "The ProcessStack is no longer alive", null))
}
