/*
 * Wraps an optional success callback; with no callback, invoking does nothing.
 */
package com.dormeren.smartms.lib.core.internal_ktx.mybusiness.stack

internal class CancelSuccessAction(private val onSuccess: (() -> Unit)?) : () -> Unit {
    override fun invoke() {
        onSuccess?.invoke()
    }
}
