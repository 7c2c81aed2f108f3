/*
 * Starts the OIDC login redirect, or reports error code 4 through onFail when
 * getAuthorizationRedirectIntent returns null.
 */
package com.dormeren.smartms.lib.core.internal_ktx.account.oidc

import app.oidc.OpenIDConnectManager
import android.content.Intent
import com.dormeren.smartms.lib.core.api_ktx.account.OpenIDError
import app.giphy.util.reportOpenIdError

internal suspend fun OpenIDConnectManager.launchDiscoveryRedirect(onStartLoginRedirect: (Intent) -> Unit, onFail: (error: OpenIDError) -> Unit) {
    getAuthorizationRedirectIntent()?.let {
        onStartLoginRedirect(it)
    } ?: run {
        reportOpenIdError(4, "Invalid data error occurred, please try again", onFail)
    }
}
