/*
 * Decides what to do after an OIDC discovery attempt fails: retry, reset, or report an error to
 * the caller. The code of the wrapped AppAuth AuthorizationException picks the branch. The listed
 * request and general errors count as unrecoverable, while network errors and any other code count
 * as recoverable. With autoRetry set, reset or retryDiscovery runs on the main dispatcher;
 * otherwise reportOpenIdError hands a numeric code and a message to onFail.
 */
package com.dormeren.smartms.lib.core.internal_ktx.account.oidc

import app.oidc.OpenIDConnectManager
import android.util.Pair
import app.oidc.AuthStateManager
import com.dormeren.smartms.lib.core.api_ktx.account.OpenIDError
import com.dormeren.smartms.lib.core.internal_ktx.account.oidc.errors.ApplicationException
import com.dormeren.smartms.lib.logger.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.openid.appauth.AuthorizationException
import app.giphy.util.reportOpenIdError

/**
 * Handle failure in discovery and provide error message.
 *
 * @param ex the wrapping of exception.
 * @param autoRetry the state of auto retry.
 * @param onFail the callback when failure occurred in the discovery.
 */
internal suspend fun OpenIDConnectManager.handleDiscoveryFailure(
    ex: ApplicationException,
    autoRetry: Boolean,
    onFail: (error: OpenIDError) -> Unit
) {
    // When originalException is null, the run block at the end handles the failure like an
    // unmatched code: it retries, or reports code 8.
    ex.originalException?.let {
        Logger.w(Pair("OpenIDConnectManager", "launchDiscoveryTask"), "OIDC|OPEN_ID_CONNECT", "OIDC Exception with code ${it.code}")
        when (it.code) {
            AuthorizationException.AuthorizationRequestErrors.ACCESS_DENIED.code,
            AuthorizationException.AuthorizationRequestErrors.CLIENT_ERROR.code,
            AuthorizationException.AuthorizationRequestErrors.INVALID_REQUEST.code,
            AuthorizationException.AuthorizationRequestErrors.INVALID_SCOPE.code,
            AuthorizationException.AuthorizationRequestErrors.OTHER.code,
            AuthorizationException.AuthorizationRequestErrors.SERVER_ERROR.code,
            AuthorizationException.AuthorizationRequestErrors.STATE_MISMATCH.code,
            AuthorizationException.AuthorizationRequestErrors.TEMPORARILY_UNAVAILABLE.code,
            AuthorizationException.AuthorizationRequestErrors.UNAUTHORIZED_CLIENT.code,
            AuthorizationException.AuthorizationRequestErrors.UNSUPPORTED_RESPONSE_TYPE.code,
            AuthorizationException.GeneralErrors.INVALID_DISCOVERY_DOCUMENT.code,
            AuthorizationException.GeneralErrors.PROGRAM_CANCELED_AUTH_FLOW.code,
            AuthorizationException.GeneralErrors.SERVER_ERROR.code,
            AuthorizationException.GeneralErrors.USER_CANCELED_AUTH_FLOW.code -> {
                Logger.w(Pair("OpenIDConnectManager", "launchDiscoveryTask"), "OIDC|OPEN_ID_CONNECT", "Unrecoverable error in OIDC discover work flow, fail or retry")
                // saveConfiguration receives null before either the reset or the error report; the
                // network and unknown branches never make this call.
                AuthStateManager.saveConfiguration(null)
                if (autoRetry) {
                    // reset and retryDiscovery are switched onto Dispatchers.Main, and this
                    // suspend function waits until they return.
                    withContext(Dispatchers.Main) {
                        reset()
                    }
                } else {
                    // Without auto retry, unrecoverable codes reach the caller as error code 4,
                    // the same code the redirect launch uses when no intent is available.
                    reportOpenIdError(4, "Invalid data error occurred, please try again", onFail)
                }
            }
            AuthorizationException.GeneralErrors.NETWORK_ERROR.code -> {
                Logger.w(Pair("OpenIDConnectManager", "launchDiscoveryTask"), "OIDC|OPEN_ID_CONNECT", "Recoverable error in OIDC discover work flow, fail or retry")
                if (autoRetry) {
                    withContext(Dispatchers.Main) {
                        // Network errors keep the stored configuration and retry, passing onFail
                        // through so a later failure can still be reported.
                        retryDiscovery(onFail)
                    }
                } else {
                    reportOpenIdError(6, "A network error occurred, please try again", onFail)
                }
            }
            else -> {
                if (autoRetry) {
                    withContext(Dispatchers.Main) {
                        retryDiscovery(onFail)
                    }
                } else {
                    // A code outside the lists above gets code 8, the same as a failure with no
                    // originalException.
                    reportOpenIdError(8, "Unknown error, please try again", onFail)
                }
            }
        }
    }
        ?: run {
            Logger.w(Pair("OpenIDConnectManager", "launchDiscoveryTask"), "OIDC|OPEN_ID_CONNECT", "Generic Exception")
            if (autoRetry) {
                withContext(Dispatchers.Main) {
                    retryDiscovery(onFail)
                }
            } else {
                reportOpenIdError(8, "Unknown error, please try again", onFail)
            }
        }
}
