/*
 * Calls onSuccess first, then tells the auth service provider, cast to AccessTokenChange, that the
 * token changed.
 */
package com.dormeren.smartms.lib.core.internal_ktx.account.oidc

import app.oidc.OpenIDConnectManager
import com.dormeren.smartms.lib.core.api_ktx.account.AccessTokenChange

internal class NewSessionNotifier(private val onSuccess: () -> Unit) {

    suspend fun run() {
        onSuccess()
        (OpenIDConnectManager.authServiceProvider.value as AccessTokenChange).onChange()
    }
}
