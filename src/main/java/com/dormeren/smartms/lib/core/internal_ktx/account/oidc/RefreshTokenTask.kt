/*
 * Refreshes the OIDC access token on a coroutine and turns the outcome into either a success
 * callback or an OpenIDError. refreshTokenTask marks OpenIDConnectManager as refreshing, sends the
 * token request, folds the response into the stored auth state and then branches on whether that
 * state is authorized. On success it saves the access token, clears the expiry preference and
 * resets the shared counters before notifying listeners. Shared fields of OpenIDConnectManager are
 * written under a lock on that object, and the caller's callbacks run on the main dispatcher. An
 * AuthorizationFailureException is logged, recorded in the auth state and handed to
 * refreshTokenErrorHandler, which maps its AppAuth code to an error type code.
 */
package com.dormeren.smartms.lib.core.internal_ktx.account.oidc

import app.oidc.OpenIDConnectManager
import android.util.Pair
import account.AccountManager
import com.dormeren.smartms.lib.core.api_ktx.account.OpenIDError
import com.dormeren.smartms.lib.core.internal_ktx.account.oidc.errors.AuthorizationFailureException
import com.dormeren.smartms.lib.logger.Logger
import app.oidc.AuthStateManager
import app.di.PreferenceStore
import core.SdkEnvironment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.openid.appauth.AuthorizationException
import net.openid.appauth.TokenResponse
import app.giphy.util.reportOpenIdError

internal suspend fun refreshTokenTask(manager: OpenIDConnectManager,
                                      onFail: (error: OpenIDError) -> Unit,
                                      onSuccess: (isTimeoutExceeded: Boolean) -> Unit) {

    synchronized(OpenIDConnectManager) { OpenIDConnectManager.refreshing = true }
    var authResponse: TokenResponse? = null

    try {
        // The response is kept in the outer variable so the catch block can pass it to the auth
        // state; if the request throws, it stays null. The response is merged only when an auth
        // state already exists.
        manager.performTokenRequest(RequestFreshToken).also { authResponse = it }
            .also { authResponse -> AuthStateManager.getAuthState()?.let { AuthStateManager.updateState(it, authResponse, null) } }
        Logger.i(
            Pair(
                "OpenIDConnectManager",
                "refreshToken"
            ), "OIDC|OPEN_ID_CONNECT", "Refresh token is successfully finished"
        )
        manager.printAuthStateInfo("refreshToken")

        // Authorization is judged after the state update above, so it reflects the response just
        // received.
        if (AuthStateManager.isAuthorized() == true) {
            AccountManager.putUserLoginPwd(
                SdkEnvironment.sdkState.context,
                AuthStateManager.getAccessToken()
            )
            // The refreshing flag and the shared counters are reset under the OpenIDConnectManager
            // lock, and token-change listeners are notified, all before onSuccess runs.
            synchronized(OpenIDConnectManager) { OpenIDConnectManager.refreshing = false }
            PreferenceStore.getPreferences(SdkEnvironment.sdkState.context)
                .putBoolean("openid_token_expired_error", false)
                .also { synchronized(OpenIDConnectManager) { OpenIDConnectManager.lastRefreshTime = 0L } }
                .also { synchronized(OpenIDConnectManager) { OpenIDConnectManager.failureCount = 0 } }
                .also { OpenIDConnectManager.accessTokenChange.onChange() }

            withContext(Dispatchers.Main) { RefreshTokenSucceeded(onSuccess).run() }
        } else { // refresh token is failed
            // A completed request that still leaves the state unauthorized drops the stored auth
            // state before the failure is reported.
            AuthStateManager.updateAuthState(null)
            Logger.i(
                Pair(
                    "OpenIDConnectManager",
                    "refreshToken"
                ), "OIDC|OPEN_ID_CONNECT", "Not authorized, the refresh token failed"
            )
            withContext(Dispatchers.Main) { RefreshTokenFailed(onFail).run() }
        }
    } catch (e: AuthorizationFailureException) {
        Logger.e(
            Pair(
                "OpenIDConnectManager",
                "refreshToken"
            ), e, "OIDC|OPEN_ID_CONNECT", "Error occurred when starting the refresh token task"
        )
        // The exception is stored together with the captured response, which is null when
        // performTokenRequest itself threw.
        AuthStateManager.getAuthState()?.also { configuration ->
            AuthStateManager.updateState(
                configuration,
                authResponse,
                e.authorizationException
            )
        }
        Logger.i(
            Pair(
                "OpenIDConnectManager",
                "refreshToken"
            ), "OIDC|OPEN_ID_CONNECT", "requestFreshToken Error!"
        )

        withContext(Dispatchers.Main) {
            refreshTokenErrorHandler(ex = e, onFail = onFail)
        }
    }
}

/**
 * Maps the AppAuth code to an error type code. For example, NETWORK_ERROR reports 6 and leaves the
 * auth state alone, INVALID_GRANT clears the auth state and reports 4, and a missing underlying
 * exception reports 8.
 */
internal fun refreshTokenErrorHandler(ex: AuthorizationFailureException, onFail: (error: OpenIDError) -> Unit) {
    ex.authorizationException?.let { authorizationException ->
        authorizationException.also {
            Logger.w(
                Pair("OpenIDConnectManager", "refreshToken"),
                "OIDC|OPEN_ID_CONNECT",
                "Refresh token Exception with code ${it.code}"
            )

        }.also {
            // the first argument of reportError is the OpenID error type code
            when (it.code) {
                AuthorizationException.GeneralErrors.USER_CANCELED_AUTH_FLOW.code, AuthorizationException.GeneralErrors.PROGRAM_CANCELED_AUTH_FLOW.code -> reportOpenIdError(
                        3,
                        "The refresh token has been canceled, please retry",
                        onFail
                    )

                AuthorizationException.TokenRequestErrors.INVALID_REQUEST.code, AuthorizationException.TokenRequestErrors.INVALID_GRANT.code -> {
                    AuthStateManager.updateAuthState(null)
                    reportOpenIdError(
                        4,
                        "Invalid request occurred, please try again",
                        onFail
                    )
                }

                AuthorizationException.GeneralErrors.NETWORK_ERROR.code -> reportOpenIdError(
                        6,
                        "A network error occurred, please try again",
                        onFail
                    )
                else -> reportOpenIdError(5, "Invalid refresh token response, please try again", onFail)

            }

        }
    } ?: reportOpenIdError(8, "Unknown error, please try again", onFail)

}
