/*
 * Handles a failed discovery during token refresh by logging the error code, raising the shared
 * retry backoff by 2 while holding a lock on the manager, then asking the manager to retry
 * discovery.
 */
package com.dormeren.smartms.lib.core.internal_ktx.account.oidc

import app.oidc.OpenIDConnectManager
import android.util.Pair
import com.dormeren.smartms.lib.core.api_ktx.account.OpenIDError
import com.dormeren.smartms.lib.logger.Logger

internal class RefreshFailureHandler(private val manager: OpenIDConnectManager) : (OpenIDError) -> Unit {

    override fun invoke(openIDError: OpenIDError) {
        Logger.w(Pair("OpenIDConnectManager", "refreshAccessToken"), "OIDC|OPEN_ID_CONNECT", "Discovery task is failed with error ${openIDError.code}, retry if possible")
        synchronized(manager) { OpenIDConnectManager.retryBackoff += 2L }
        OpenIDConnectManager.retryDiscovery(manager)
    }
}
