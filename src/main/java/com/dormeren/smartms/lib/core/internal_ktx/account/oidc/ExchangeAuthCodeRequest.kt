/*
 * Defers building the authorization-code-for-token exchange request from a held authorization
 * response until invoked, using AppAuth's createTokenExchangeRequest.
 */
package com.dormeren.smartms.lib.core.internal_ktx.account.oidc

import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.TokenRequest

internal class ExchangeAuthCodeRequest(private val authResponse: AuthorizationResponse) : (() -> TokenRequest) {

    override fun invoke(): TokenRequest {
        return authResponse.createTokenExchangeRequest()
    }
}
