/*
 * Builds a refresh-token request from the stored auth state, and returns null when no auth state
 * is available.
 */
package com.dormeren.smartms.lib.core.internal_ktx.account.oidc

import app.oidc.AuthStateManager
import net.openid.appauth.TokenRequest

/**
 * Request for a fresh token
 */
internal object RequestFreshToken : () -> TokenRequest? {
    override operator fun invoke(): TokenRequest? {

        AuthStateManager.getAuthState()?.let {
            return it.createTokenRefreshRequest()
        }
        return null
    }
}
