/*
 * Signals a successful refresh by always calling onSuccess with true.
 */
package com.dormeren.smartms.lib.core.internal_ktx.account.oidc

internal class RefreshTokenSucceeded(private val onSuccess: (Boolean) -> Unit) {

    suspend fun run() {
        onSuccess(true)
    }
}
