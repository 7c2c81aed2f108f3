/*
 * Refreshes OIDC tokens as a suspend function. It checks the shared AuthStateManager state for a
 * refresh token and a registration response, requests new tokens, writes them back, and then
 * either runs `action` or reports a failure through `callbackDispatcher`. The network and storage
 * work runs on the caller's dispatcher, while every callback and `action` are switched to
 * Dispatchers.Main. Only AuthorizationFailureException is caught, so any other exception reaches
 * the caller without a callback.
 */
package app.oidc

import android.util.Pair
import app.call.dispatch.CallbackDispatcher
import app.di.PreferenceStore
import auth.TokenResponse
import com.dormeren.smartms.lib.core.internal_ktx.account.oidc.errors.AuthorizationFailureException
import com.dormeren.smartms.lib.logger.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RefreshTokenCoroutine(
    private val callbackDispatcher: CallbackDispatcher,
    private val action: () -> Unit
) {
    suspend fun run() {
        // Declared outside the try so the catch block can pass whatever response arrived to
        // updateState; it is still null if performTokenRequest itself threw.
        var tokenResponse: TokenResponse? = null

        try {
            val refreshToken = AuthStateManager.getAuthState()?.refreshToken

            // Both a non-empty refresh token and a stored registration response are required, and
            // an empty string counts as missing.
            if (refreshToken.isNullOrEmpty() || AuthStateManager.getAuthState()?.lastRegistrationResponse == null) {
                // Nothing to refresh with: report back and stop
                withContext(Dispatchers.Main) {
                    callbackDispatcher.invoke(MissingRefreshTokenDispatcher())
                }
                // Returns before any request is made, so the stored state and preferences stay as
                // they were.
                return
            }
            Logger.i(
                Pair(
                    "OpenIDConnectManager",
                    "exchangeAuthCode"
                ),
                "OIDC|OPEN_ID_CONNECT",
                "Request the refresh token..."
            )
            tokenResponse = OpenIDConnectManager.performTokenRequest(
                AuthorizationRequestBuilder()
            )
            val authState = AuthStateManager.getAuthState()
            // A null response leaves the stored state untouched, and the authorization check below
            // then fails the refresh.
            if (authState != null && tokenResponse != null) {
                AuthStateManager.updateState(authState, tokenResponse, null)
            }
            Logger.i(
                Pair(
                    "OpenIDConnectManager",
                    "refreshToken"
                ),
                "OIDC|OPEN_ID_CONNECT",
                "Refresh token is successfully finished = ${tokenResponse?.refreshToken != null}"
            )
            OpenIDConnectManager.printAuthStateInfo("refreshToken")
            val isAuthorized = AuthStateManager.isAuthorized()
            Logger.i(
                Pair(
                    "OpenIDConnectManager",
                    "refreshToken"
                ),
                "OIDC|OPEN_ID_CONNECT",
                "Refresh token is successfully finished isAuthorized = $isAuthorized"
            )
            // isAuthorized is a nullable Boolean, and null is treated as false; a true result
            // still fails if this refresh returned no response.
            if (isAuthorized != null && isAuthorized && tokenResponse != null) {
                // Stores the access token read back from the just-updated state, then resets the
                // expired-token flag.
                AccountSettings.putUserLoginPwd(
                    AppInstance.getContext(),
                    AuthStateManager.getAccessToken()
                )
                val preferences = PreferenceStore.getPreferences(AppInstance.getContext())
                preferences.putBoolean("openid_token_expired_error", false)
                // Disposes the manager before `action` runs, so `action` runs after this cleanup.
                OpenIDConnectManager.dispose()
                withContext(Dispatchers.Main) {
                    action()
                }
            } else {
                // On failure the saved configuration is cleared by passing null before the failure
                // callback runs.
                AuthStateManager.saveConfiguration(null)
                Logger.i(
                    Pair(
                        "OpenIDConnectManager",
                        "refreshToken"
                    ),
                    "OIDC|OPEN_ID_CONNECT",
                    "Not authorized, the refresh token failed"
                )
                withContext(Dispatchers.Main) {
                    callbackDispatcher.invoke(FailedNotAuthorizedDispatcher())
                }
            }
        } catch (e: AuthorizationFailureException) {
            Logger.e(
                Pair(
                    "OpenIDConnectManager",
                    "refreshToken"
                ), e,
                "OIDC|OPEN_ID_CONNECT",
                "Error occurred when starting the refresh token task"
            )
            // Records the authorization error in the state only when a state exists.
            AuthStateManager.getAuthState()?.let {
                AuthStateManager.updateState(it, tokenResponse, e.authorizationException)
            }
            Logger.i(
                Pair(
                    "OpenIDConnectManager",
                    "refreshToken"
                ),
                "OIDC|OPEN_ID_CONNECT",
                "requestFreshToken Error!"
            )
            withContext(Dispatchers.Main) {
                callbackDispatcher.invoke(FailedWithExceptionDispatcher(e))
            }
        }
    }
}
