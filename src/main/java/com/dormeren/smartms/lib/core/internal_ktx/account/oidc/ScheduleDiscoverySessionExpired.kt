/*
 * Handles the result of a finished scheduled discovery. It logs the completion and dispatches an
 * OpenID session-expired account event that carries the given intent.
 */
package com.dormeren.smartms.lib.core.internal_ktx.account.oidc

import app.oidc.OpenIDConnectManager
import android.content.Intent
import android.util.Pair
import com.dormeren.smartms.lib.core.api_ktx.account.events.AccountEvents
import com.dormeren.smartms.lib.logger.Logger

internal object ScheduleDiscoverySessionExpired : (Intent) -> Unit {
    override operator fun invoke(intent: Intent) {
        Logger.i(
            Pair("OpenIDConnectManager", "scheduleDiscovery"),
            "OIDC|OPEN_ID_CONNECT",
            "Schedule discover finished, dispatch OIDC session expiration with intent"
        )
        // The event holds the intent unchanged, so the same intent reaches every listener that
        // handles session expiry.
        OpenIDConnectManager.dispatchEvent(
            AccountEvents.OpenIDSessionExpired(
                intent
            )
        )
    }
}
