package com.dormeren.smartms.lib.core.internal_ktx.account.oidc

import app.oidc.OpenIDConnectManager
import android.util.Pair
import cd.ConnectivityChecker
import com.dormeren.smartms.lib.core.api_ktx.account.OpenIDError
import com.dormeren.smartms.lib.core.internal_ktx.account.oidc.errors.ApplicationException
import com.dormeren.smartms.lib.logger.Logger
import de.AuthStateStore
import app.di.PreferenceStore
import core.SdkEnvironment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.openid.appauth.AuthorizationException
import net.openid.appauth.h_2
import app.giphy.util.reportOpenIdError

/**
 * Runs one token refresh: stores the new auth state, then reports exactly one outcome, either
 * onSuccess or onFail, on the main dispatcher.
 */
internal suspend fun refreshTokenTask(manager: OpenIDConnectManager,
                                      onFail: (error: OpenIDError) -> Unit,
                                      onSuccess: (isTimeoutExceeded: Boolean) -> Unit) {

    // The flag stays true on the not-authorized branch and on ApplicationException; only the
    // authorized path clears it.
    synchronized(OpenIDConnectManager.refreshInProgress) { OpenIDConnectManager.refreshInProgress = true }
    var authResponse: h_2? = null

    try {
        // The response is kept in authResponse so the catch block can record it with the
        // exception. A null response skips the state update but still reaches the authorization
        // check.
        manager.requestFreshToken().also { authResponse = it }
            ?.also { authResponse -> AuthStateStore.updateAuthState(authResponse = authResponse) }
        Logger.i(
            Pair(
                "OpenIDConnectManager",
                "refreshToken"
            ), "OIDC|OPEN_ID_CONNECT", "Refresh token is successfully finished"
        )
        manager.logOperation(logTag = "refreshToken")

        // Written as "== true" so that a null result counts as not authorized and takes the
        // failure branch.
        if (AuthStateStore.isAuthorized() == true) {
            ConnectivityChecker.getSessionHolder(
                SdkEnvironment.sdkState.context,
                AuthStateStore.accessToken()
            )
            // Cleared before the failure counters are reset and listeners are notified, so work
            // triggered by the notification does not see a refresh still in progress.
            synchronized(OpenIDConnectManager.refreshInProgress) { OpenIDConnectManager.refreshInProgress = false }
            PreferenceStore.getInstance(SdkEnvironment.sdkState.context)
                .putBoolean("openid_token_expired_error", false)
                .also { synchronized(OpenIDConnectManager.lastRefreshTime) { OpenIDConnectManager.lastRefreshTime = 0L } }
                .also { synchronized(OpenIDConnectManager.failureCount) { OpenIDConnectManager.failureCount = 0 } }
                .also { OpenIDConnectManager.notifyTokenRefreshed() }

            withContext(Dispatchers.Main) { refreshTokenOnSuccess(onSuccess) }
        } else { // refresh token is failed
            // Clears the stored auth state so later calls do not reuse tokens the server no longer
            // accepts.
            AuthStateStore.setAuthState(null)
            Logger.i(
                Pair(
                    "OpenIDConnectManager",
                    "refreshToken"
                ), "OIDC|OPEN_ID_CONNECT", "Not authorized, the refresh token failed"
            )
            withContext(Dispatchers.Main) { refreshTokenOnFail(onFail) }
        }
    } catch (e: ApplicationException) {
        Logger.e(
            Pair(
                "OpenIDConnectManager",
                "refreshToken"
            ), e, "OIDC|OPEN_ID_CONNECT", "Error occurred when starting the refresh token task"
        )
        // The failure is written into the auth state only when a service configuration exists;
        // otherwise the state is left as it was.
        AuthStateStore.serviceConfiguration()?.also { configuration ->
            AuthStateStore.updateAuthState(
                configuration,
                authResponse,
                e.originalException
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
 * Maps the AppAuth error code to an OpenID error type code and calls onFail once. A missing
 * originalException maps to code 8.
 */
internal fun refreshTokenErrorHandler(ex: ApplicationException, onFail: (error: OpenIDError) -> Unit) {
    ex.originalException?.let { authorizationException ->
        authorizationException.also {
            Logger.w(
                Pair("OpenIDConnectManager", "refreshToken"),
                "OIDC|OPEN_ID_CONNECT",
                "Refresh token Exception with code ${it.code}"
            )

        }.also {
            // the first argument of reportError is the OpenID error type code
            when (it.code) {
                // Cancel-type codes keep the auth state, so the user can retry the refresh with
                // the same tokens.
                AuthorizationException.b_2.b.code, AuthorizationException.b_2.f.code, AuthorizationException.b_2.c.code -> reportOpenIdError(
                        3,
                        "The refresh token has been canceled, please retry",
                        onFail
                    )

                // For these request errors the auth state is cleared before reporting, unlike the
                // cancel and network cases.
                AuthorizationException.c_2.a.code, AuthorizationException.c_2.c.code -> {
                    AuthStateStore.setAuthState(null)
                    reportOpenIdError(
                        4,
                        "Invalid request occurred, please try again",
                        onFail
                    )
                }

                // Network errors keep the auth state so a later retry can still use the refresh
                // token.
                AuthorizationException.b_2.d.code -> reportOpenIdError(
                        6,
                        "A network error occurred, please try again",
                        onFail
                    )
                else -> reportOpenIdError(5, "Invalid refresh token response, please try again", onFail)

            }

        }
    } ?: reportOpenIdError(8, "Unknown error, please try again", onFail)

}
