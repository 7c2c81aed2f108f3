/*
 * Adapts an optional error callback into a function type that does nothing when the callback is
 * null.
 */
package com.dormeren.smartms.lib.core.internal_ktx.mybusiness.stack

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError

internal class CancelErrorAction(private val onError: ((MyBusinessError) -> Unit)?) : (MyBusinessError) -> Unit {
    override fun invoke(error: MyBusinessError) {
        onError?.invoke(error)
    }
}
