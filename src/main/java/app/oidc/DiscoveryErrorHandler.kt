/*
 * Maps a failed OIDC discovery to one outcome for the caller. Every path logs a warning first.
 * Most paths then report an error code through callback via reportOpenIdError: 4 for the listed
 * request and discovery failures, 6 for a network error, and 8 for anything else. The exception is
 * a network error with autoRetry set, which passes the callback to
 * OpenIDConnectManager.retryDiscovery instead.
 */
package app.oidc

import android.util.Pair
import com.dormeren.smartms.lib.core.internal_ktx.account.oidc.errors.AuthorizationFailureException
import com.dormeren.smartms.lib.logger.Logger
import app.giphy.util.reportOpenIdError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.openid.appauth.AuthorizationException.AuthorizationRequestErrors as AuthRequestErrors
import net.openid.appauth.AuthorizationException.GeneralErrors as GeneralAuthErrors

suspend fun discoveryErrorHandler(authError: AuthorizationFailureException, callback: (Any?) -> Unit, autoRetry: Boolean) {
    val authException = authError.authorizationException
    if (authException != null) {
        Logger.w(
            Pair("OpenIDConnectManager", "launchDiscoveryTask"),
            "OIDC|OPEN_ID_CONNECT",
            "OIDC Exception with code ${authException.code}",
        )
        // The AppAuth code alone picks the branch. Only NETWORK_ERROR can lead to a retry; server
        // errors and TEMPORARILY_UNAVAILABLE are grouped with user cancellations and reported, not
        // retried.
        when (authException.code) {
            AuthRequestErrors.ACCESS_DENIED.code, AuthRequestErrors.CLIENT_ERROR.code,
            AuthRequestErrors.INVALID_REQUEST.code, AuthRequestErrors.INVALID_SCOPE.code,
            AuthRequestErrors.OTHER.code, AuthRequestErrors.SERVER_ERROR.code,
            AuthRequestErrors.STATE_MISMATCH.code,
            AuthRequestErrors.TEMPORARILY_UNAVAILABLE.code, AuthRequestErrors.UNAUTHORIZED_CLIENT.code,
            AuthRequestErrors.UNSUPPORTED_RESPONSE_TYPE.code,
            GeneralAuthErrors.INVALID_DISCOVERY_DOCUMENT.code, GeneralAuthErrors.PROGRAM_CANCELED_AUTH_FLOW.code,
            GeneralAuthErrors.SERVER_ERROR.code, GeneralAuthErrors.USER_CANCELED_AUTH_FLOW.code,
            -> {
                Logger.w(
                    Pair("OpenIDConnectManager", "launchDiscoveryTask"),
                    "OIDC|OPEN_ID_CONNECT",
                    "Unrecoverable error in OIDC discover work flow, fail or retry",
                )
                // Every code in the group above gets the same code 4 and message, so the caller
                // cannot tell a cancellation from a server failure by code.
                reportOpenIdError(4, "Invalid data error occurred, please try again", callback)
            }
            GeneralAuthErrors.NETWORK_ERROR.code -> {
                Logger.w(
                    Pair("OpenIDConnectManager", "launchDiscoveryTask"),
                    "OIDC|OPEN_ID_CONNECT",
                    "Recoverable error in OIDC discover work flow, fail or retry",
                )
                // When autoRetry is set, discovery is retried (retryDiscovery, with its backoff) on
                // the main dispatcher. Otherwise the generic network-error code 6 is sent.
                if (autoRetry) {
                    withContext(Dispatchers.Main) {
                        // The same callback is passed on, so the retried discovery reports to the
                        // caller that started this one.
                        OpenIDConnectManager.retryDiscovery(callback)
                    }
                } else reportOpenIdError(6, "A network error occurred, please try again", callback)
            }
            else -> reportOpenIdError(8, "Unknown error, please try again", callback)
        }
    } else {
        Logger.w(
            Pair("OpenIDConnectManager", "launchDiscoveryTask"),
            "OIDC|OPEN_ID_CONNECT",
            "Generic Exception",
        )
        // With no AuthorizationException attached, nothing identifies the failure, so it gets the
        // same code 8 as an unlisted AppAuth code.
        reportOpenIdError(8, "Unknown error, please try again", callback)
    }
}
