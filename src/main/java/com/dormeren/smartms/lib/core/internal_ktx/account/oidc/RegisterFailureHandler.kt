package com.dormeren.smartms.lib.core.internal_ktx.account.oidc

import com.dormeren.smartms.lib.core.api_ktx.account.OpenIDError
import app.giphy.util.reportOpenIdError

/**
 * Reports code 5 without inspecting any exception, so the same message is used for every exchange
 * failure.
 */
internal fun registerFailureHandler(onFail: (error: OpenIDError) -> Unit) {
    // the first argument of reportError is the OpenID error type code
    reportOpenIdError(
        5,
        "Authorization Code exchange failed, please retry to login",
        onFail
    )
}
