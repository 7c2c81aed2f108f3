/*
 * Wraps onSuccess as a function object that forwards each call.
 */
package com.dormeren.smartms.lib.core.internal_ktx.account.oidc

internal class LogoutSuccessCallback(private val onSuccess: () -> Unit) : () -> Unit {

    override fun invoke() {
        onSuccess()
    }
}
