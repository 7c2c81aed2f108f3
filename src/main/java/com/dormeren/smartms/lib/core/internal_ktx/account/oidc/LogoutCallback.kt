package com.dormeren.smartms.lib.core.internal_ktx.account.oidc

import app.oidc.OpenIDConnectManager
import authstate.AuthStateStore
import com.dormeren.smartms.lib.core.api_ktx.account.OpenIDError

internal class LogoutCallback(private val manager: OpenIDConnectManager,
                              private val idToken: String,
                              private val onLogoutRedirected: () -> Unit,
                              private val onSuccess: () -> Unit) : (OpenIDError) -> Unit {

    /**
     * The incoming error is ignored; only whether a configuration is stored decides between
     * redirecting and finishing.
     */
    override fun invoke(loginError: OpenIDError) {
        // Without a known service configuration there is nothing to redirect to, so logout counts as done.
        AuthStateStore.currentState()?.let { configuration ->
            manager.launchLogoutRedirect(idToken, configuration)
            // After a redirect onSuccess is not called here.
            onLogoutRedirected()
        } ?: onSuccess()
    }
}
