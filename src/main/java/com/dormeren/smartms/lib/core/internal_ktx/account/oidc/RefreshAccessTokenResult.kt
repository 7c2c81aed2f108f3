/*
 * Logs the end of an access token refresh. Only when reconnect is true does it notify the auth
 * service provider through AccessTokenChange.onChange.
 */
package com.dormeren.smartms.lib.core.internal_ktx.account.oidc

import app.oidc.OpenIDConnectManager
import com.dormeren.smartms.lib.core.api_ktx.account.AccessTokenChange
import android.util.Pair
import com.dormeren.smartms.lib.logger.Logger

internal val RefreshAccessTokenResult: (Boolean) -> Unit = { reconnect ->
    Logger.i(Pair("OpenIDConnectManager", "refreshAccessToken"), "OIDC|OPEN_ID_CONNECT", "Refresh access token is successfully finished with reconnect = $reconnect")
    if (reconnect) (OpenIDConnectManager.authServiceProvider.value as AccessTokenChange).onChange()
}
