/*
 * Handles a failed OIDC discovery by logging the error code and asking the manager to schedule
 * discovery again, passing itself as the handler so each later failure retries with a longer wait.
 */
package com.dormeren.smartms.lib.core.internal_ktx.account.oidc

import app.oidc.OpenIDConnectManager
import android.util.Pair

import com.dormeren.smartms.lib.core.api_ktx.account.OpenIDError
import com.dormeren.smartms.lib.logger.Logger

class DiscoveryFailureHandler(
    private val manager: OpenIDConnectManager
) : ((OpenIDError) -> Unit) {
    override fun invoke(error: OpenIDError) {
        Logger.w(
            Pair("OpenIDConnectManager", "invalidateOpenIDConnectStatus"),
            "OIDC|OPEN_ID_CONNECT",
            "Discovery task is failed with error ${error.code}, retry if possible"
        )
        synchronized(manager) {
            // Every failure adds 2 seconds to the shared counter, so from 0 the retries wait 2000
            // ms, then 4000 ms, then 6000 ms.
            OpenIDConnectManager.dropOutRetryCounter += 2
        }
        manager.scheduleDiscovery(this, java.util.concurrent.TimeUnit.SECONDS.toMillis(OpenIDConnectManager.dropOutRetryCounter.toLong()))
    }

}
