package com.dormeren.smartms.lib.core.internal_ktx.account.oidc

import android.content.Intent
import android.util.Pair
import com.dormeren.smartms.lib.core.api_ktx.account.events.AccountEvents
import com.dormeren.smartms.lib.logger.Logger

/**
 * Wraps the login redirect intent in a session-expired event for the app to launch.
 */
internal val SessionExpiredHandler: (Intent) -> Unit = { intent ->
    Logger.i(Pair("OpenIDConnectManager", "refreshAccessToken"), "OIDC|OPEN_ID_CONNECT", "Discovery task is successfully finished, dispatch OIDC session expired")
    OpenIDConnectManager.post(AccountEvents.OpenIDSessionExpired(intent))
}
