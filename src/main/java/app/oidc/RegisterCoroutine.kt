/*
 * Exchanges the authorization code held in an AuthorizationResponse for tokens and stores the
 * result in the shared AuthStateManager state. The outcome is reported through two suspend
 * callbacks. onAuthorized runs on the caller's dispatcher, while both failure paths switch to
 * Dispatchers.Main. onFailure receives null when the exchange completed but the state is not
 * authorized, and the caught exception when the exchange threw. Other exception types propagate to
 * the caller.
 */
package app.oidc

import android.util.Pair
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.TokenResponse
import com.dormeren.smartms.lib.core.internal_ktx.account.oidc.errors.AuthorizationFailureException
import com.dormeren.smartms.lib.logger.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RegisterCoroutine(
    private val authRequest: AuthorizationResponse,
    private val onAuthorized: suspend () -> Unit,
    private val onFailure: suspend (AuthorizationFailureException?) -> Unit
) {
    suspend fun run() {
        // Kept outside the try so the catch block can record whatever response arrived, or null if
        // the request threw.
        var tokenResponse: TokenResponse? = null
        try {
            Logger.i(
                Pair("OpenIDConnectManager", "register"),
                "OIDC|OPEN_ID_CONNECT",
                "starting the exchange authorization code flow ..."
            )
            Logger.i(
                Pair("OpenIDConnectManager", "exchangeAuthCode"),
                "OIDC|OPEN_ID_CONNECT",
                "Request the exchange authorization code..."
            )
            // The request is supplied as a lambda built from the stored response by AppAuth's
            // createTokenExchangeRequest.
            tokenResponse = OpenIDConnectManager.performTokenRequest { authRequest.createTokenExchangeRequest() }
            val authState = AuthStateManager.getAuthState()
            if (authState != null && tokenResponse != null) {
                AuthStateManager.updateState(authState, tokenResponse, null)
            }
            val isAuthorized = AuthStateManager.isAuthorized()
            OpenIDConnectManager.printAuthStateInfo("register with isAuthorized = $isAuthorized")
            // A null result counts as not authorized.
            if (isAuthorized != null && isAuthorized) {
                // Not wrapped in withContext, unlike the failure callbacks, so it runs on whatever
                // dispatcher called run.
                onAuthorized.invoke()
            } else {
                Logger.d(
                    Pair(
                        "OpenIDConnectManager",
                        "exchangeAuthCode"
                    ),
                    "OIDC|OPEN_ID_CONNECT",
                    "Not authorized, authorization code exchange failed ${AuthStateManager.getAuthState()?.authorizationException}"
                )
                withContext(Dispatchers.Main) {
                    onFailure(null)
                }
            }
        } catch (e: AuthorizationFailureException) {
            val ex = e.authorizationException
            Logger.e(
                Pair(
                    "OpenIDConnectManager",
                    "register"
                ),
                e, "OIDC|OPEN_ID_CONNECT",
                "authorization code exchange failed with exception : $ex"
            )
            // Updates the auth state object directly with the response and the error, instead of
            // going through AuthStateManager.updateState as the refresh path does.
            AuthStateManager.getAuthState()?.update(tokenResponse, ex)
            withContext(Dispatchers.Main) {
                onFailure(e)
            }
        }
    }
}
