/*
 * Bridges AppAuth's callback-style token request to a suspended coroutine. Each completion resumes
 * the held Continuation once: with the TokenResponse when one arrives, or by throwing
 * AuthorizationFailureException built from AppAuth's exception.
 */
package com.dormeren.smartms.lib.core.internal_ktx.account.oidc

import android.util.Pair

import com.dormeren.smartms.lib.logger.Logger

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationService
import net.openid.appauth.TokenResponse

import com.dormeren.smartms.lib.core.internal_ktx.account.oidc.errors.AuthorizationFailureException

internal class TokenRequestCallback(
    val continuation: Continuation<TokenResponse>
) : AuthorizationService.TokenResponseCallback {

    override fun onTokenRequestCompleted(
        tokenResponse: TokenResponse?,
        exceptionAppAuth: AuthorizationException?
    ) {
        // A non-null response wins even if an exception is also passed, and that exception is then
        // ignored.
        if (tokenResponse != null) {
            Logger.i(
                Pair("OpenIDConnectManager", "performTokenRequest"),
                "OIDC|OPEN_ID_CONNECT",
                "Perform TokenRequest grant response received successfully"
            )
            // Logs only whether each token is present, never the token values.
            Logger.d(
                Pair("OpenIDConnectManager", "performTokenRequest"),
                "OIDC|OPEN_ID_CONNECT",
                "AT received: ${tokenResponse.accessToken != null}, " +
                        "RT received: ${tokenResponse.refreshToken != null}, IDT received: ${tokenResponse.idToken != null}"
            )
            continuation.resume(tokenResponse)
        } else {
            Logger.w(
                Pair("OpenIDConnectManager", "performTokenRequest"),
                "OIDC|OPEN_ID_CONNECT",
                "Authorization Response Error"
            )
            // exceptionAppAuth may be null here; the suspended caller sees this exception thrown
            // where it resumes.
            continuation.resumeWithException(AuthorizationFailureException("Authorization Response Error", exceptionAppAuth))
        }
    }
}
