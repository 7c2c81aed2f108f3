/*
 * This is the success callback that RetryConfServiceSuccess passes to launchDiscoveryTask. It logs
 * the result and dispatches an OpenID session-expired account event carrying the given intent.
 */
package com.dormeren.smartms.lib.core.internal_ktx.account.oidc

import app.oidc.OpenIDConnectManager
import android.content.Intent
import android.util.Pair
import com.dormeren.smartms.lib.core.api_ktx.account.events.AccountEvents
import com.dormeren.smartms.lib.logger.Logger

internal object RetryConfServiceSessionExpired : (Intent) -> Unit {
    override operator fun invoke(intent: Intent) {
        Logger.i(
            Pair("OpenIDConnectManager", "retryConfService"),
            "OIDC|OPEN_ID_CONNECT",
            "Discovery task is successfully finished, dispatch OIDC session expired"
        )
        // The intent is wrapped in the event exactly as received, so listeners get the intent that
        // discovery produced.
        OpenIDConnectManager.dispatchEvent(
            AccountEvents.OpenIDSessionExpired(
                intent
            )
        )
    }
}
