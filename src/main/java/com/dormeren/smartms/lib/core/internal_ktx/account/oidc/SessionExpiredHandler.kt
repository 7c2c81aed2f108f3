package com.dormeren.smartms.lib.core.internal_ktx.account.oidc

import app.oidc.OpenIDConnectManager
import android.content.Intent
import android.util.Pair

import com.dormeren.smartms.lib.core.api_ktx.account.events.AccountEvents
import com.dormeren.smartms.lib.logger.Logger

/**
 * Runs after discovery succeeds and forwards the intent inside an OpenIDSessionExpired event to
 * the manager's listeners.
 */
object SessionExpiredHandler : ((Intent) -> Unit) {
    override fun invoke(intent: Intent) {
        Logger.i(
            Pair("OpenIDConnectManager", "invalidateOpenIDConnectStatus"),
            "OIDC|OPEN_ID_CONNECT",
            "Discovery task is successfully finished, dispatch OIDC session expired"
        )
        OpenIDConnectManager.dispatchEvent(AccountEvents.OpenIDSessionExpired(intent))
    }

}

/**
 * Wraps the login redirect intent in a session-expired event for the app to launch; the variant
 * used when refreshing the access token finds the session expired.
 */
internal val RefreshSessionExpiredHandler: (Intent) -> Unit = { intent ->
    Logger.i(Pair("OpenIDConnectManager", "refreshAccessToken"), "OIDC|OPEN_ID_CONNECT", "Discovery task is successfully finished, dispatch OIDC session expired")
    OpenIDConnectManager.dispatchEvent(AccountEvents.OpenIDSessionExpired(intent))
}
