/*
 * Translates a failed authorization code exchange into an OpenIDError passed to onFail. The
 * AppAuth code of the wrapped exception selects an error type code, and a missing wrapped
 * exception reports 8.
 */
package com.dormeren.smartms.lib.core.internal_ktx.account.oidc

import android.util.Pair
import com.dormeren.smartms.lib.core.api_ktx.account.OpenIDError
import com.dormeren.smartms.lib.core.internal_ktx.account.oidc.errors.ApplicationException
import com.dormeren.smartms.lib.logger.Logger
import app.oidc.AuthStateManager
import net.openid.appauth.AuthorizationException
import app.giphy.util.reportOpenIdError

/**
 * reportOpenIdError is called exactly once per call: either from the when branch for the wrapped
 * exception, or from the elvis fallback when there is none.
 */
internal fun registerErrorHandler(ex: ApplicationException, onFail: (error: OpenIDError) -> Unit) {
    ex.originalException?.let { authorizationException ->
        authorizationException.also {
            // Each failure that has a wrapped exception is logged with its code before mapping;
            // the null case reports without logging.
            Logger.w(
                Pair("OpenIDConnectManager", "register"),
                "OIDC|OPEN_ID_CONNECT",
                "authorization code exchange failed with code ${it.code}"
            )

        }.also {
            // the first argument of reportError is the OpenID error type code
            when (it.code) {
                // AuthorizationException.GeneralErrors.JSON_DESERIALIZATION_ERROR is not listed here, so it falls into the else
                // branch and clears the auth state.
                AuthorizationException.GeneralErrors.USER_CANCELED_AUTH_FLOW.code, AuthorizationException.GeneralErrors.PROGRAM_CANCELED_AUTH_FLOW.code -> reportOpenIdError(
                        3,
                        "The OAuth authorization code flow has been canceled, please retry",
                        onFail
                    )

                // Unlike the refresh path, an invalid request or grant here keeps the stored auth
                // state.
                AuthorizationException.TokenRequestErrors.INVALID_REQUEST.code, AuthorizationException.TokenRequestErrors.INVALID_GRANT.code -> reportOpenIdError(
                        4,
                        "Invalid request occurred, please try again",
                        onFail
                    )

                AuthorizationException.GeneralErrors.NETWORK_ERROR.code -> reportOpenIdError(
                        6,
                        "A network error occurred, please try again",
                        onFail
                    )
                else -> {
                    // Only this branch clears the auth state; cancellation, invalid request or
                    // grant, and network errors leave it as it is.
                    AuthStateManager.updateAuthState(null)
                    reportOpenIdError(5, "Invalid authorization response, please retry login", onFail)
                }

            }

        }
    } ?: reportOpenIdError(8, "Unknown error, please try again", onFail)

}
