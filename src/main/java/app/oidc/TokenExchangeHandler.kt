/*
 * Translates a failed token request into an error code for the caller through reportOpenIdError.
 * requestType 0 is handled as a refresh-token failure and any other value as an authorization code
 * exchange failure. Both branches map cancellations to 3, invalid request or grant to 4, network
 * errors to 6, other AppAuth codes to 5, and a missing AuthorizationException to 8. They differ in
 * when saveConfiguration(null) clears the saved configuration: on invalid request or grant during
 * a refresh, and on unlisted codes during a code exchange.
 */
package app.oidc

import android.util.Pair
import com.dormeren.smartms.lib.core.internal_ktx.account.oidc.errors.AuthorizationFailureException
import com.dormeren.smartms.lib.logger.Logger
import app.giphy.util.reportOpenIdError
import net.openid.appauth.AuthorizationException.GeneralErrors as GeneralAuthErrors
import net.openid.appauth.AuthorizationException.TokenRequestErrors as TokenErrors

suspend fun tokenExchangeHandler(requestType: Int, authError: AuthorizationFailureException, callback: (Any?) -> Unit) {
    // Any requestType other than 0, negative values included, is treated as a code exchange.
    when (requestType) {
        0 -> {
            val authException = authError.authorizationException
            if (authException != null) {
                Logger.w(
                    Pair("OpenIDConnectManager", "refreshToken"),
                    "OIDC|OPEN_ID_CONNECT",
                    "Refresh token Exception with code $authException",
                )

                when (authException.code) {
                    // During a refresh, a JSON deserialization error is treated as an invalid
                    // response and reported as code 5.
                    GeneralAuthErrors.USER_CANCELED_AUTH_FLOW.code,
                    GeneralAuthErrors.PROGRAM_CANCELED_AUTH_FLOW.code -> {
                        reportOpenIdError(
                            3,
                            "The refresh token has been canceled, please retry",
                            callback,
                        )
                    }
                    TokenErrors.INVALID_REQUEST.code, TokenErrors.INVALID_GRANT.code -> {
                        // The saved configuration is cleared before the error is reported, so it
                        // is already gone when the callback runs. In the refresh branch this
                        // happens only for these two codes.
                        AuthStateManager.saveConfiguration(null)
                        reportOpenIdError(
                            4,
                            "Invalid request occurred, please try again",
                            callback,
                        )
                    }
                    // Network errors are reported as 6 with no retry, unlike discovery with
                    // autoRetry set.
                    GeneralAuthErrors.NETWORK_ERROR.code -> reportOpenIdError(
                        6,
                        "A network error occurred, please try again",
                        callback,
                    )
                    else -> reportOpenIdError(
                        5,
                        "Invalid refresh token response, please try again",
                        callback,
                    )
                }
            } else {
                reportOpenIdError(8, "Unknown error, please try again", callback)
            }
        }
        else -> {
            val authException = authError.authorizationException
            if (authException != null) {
                Logger.w(
                    Pair("OpenIDConnectManager", "register"),
                    "OIDC|OPEN_ID_CONNECT",
                    "authorization code exchange failed with code ${authException.code}",
                )

                when (authException.code) {
                    // Cancellation gives code 3 here as in the refresh branch; only the message
                    // differs.
                    GeneralAuthErrors.USER_CANCELED_AUTH_FLOW.code, GeneralAuthErrors.PROGRAM_CANCELED_AUTH_FLOW.code -> {
                        reportOpenIdError(
                            3,
                            "The OAuth authorization code flow has been canceled, please retry",
                            callback,
                        )
                    }
                    // Unlike the refresh branch, an invalid request or grant here leaves the saved
                    // configuration in place.
                    TokenErrors.INVALID_REQUEST.code, TokenErrors.INVALID_GRANT.code -> {
                        reportOpenIdError(
                            4,
                            "Invalid request occurred, please try again",
                            callback,
                        )
                    }
                    GeneralAuthErrors.NETWORK_ERROR.code -> {
                        reportOpenIdError(
                            6,
                            "A network error occurred, please try again",
                            callback,
                        )
                    }
                    else -> {
                        // Only in this branch do unlisted codes clear the saved configuration.
                        // During a refresh the else case reports 5 and keeps it.
                        AuthStateManager.saveConfiguration(null)
                        reportOpenIdError(
                            5,
                            "Invalid authorization response, please retry login",
                            callback,
                        )
                    }
                }
            } else {
                // Same fallback as the refresh branch: no AuthorizationException gives code 8.
                reportOpenIdError(8, "Unknown error, please try again", callback)
            }
        }
    }
}
