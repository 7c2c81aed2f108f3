/*
 * Reports a refresh-token failure to onFail as OpenID error code 5, telling the user to log in
 * again.
 */
package com.dormeren.smartms.lib.core.internal_ktx.account.oidc

import com.dormeren.smartms.lib.core.api_ktx.account.OpenIDError
import app.giphy.util.reportOpenIdError

internal class RefreshTokenFailed(private val onFail: (OpenIDError) -> Unit) {

    suspend fun run() {
        reportOpenIdError(5, "Refresh Token request failed, please retry to login", onFail)
    }
}
