/*
 * Runs after a silent configuration-service retry succeeds. It logs the success, resets the shared
 * retry delay, and launches discovery again. The two results are routed to the session-expired and
 * retry-failure callbacks.
 */
package com.dormeren.smartms.lib.core.internal_ktx.account.oidc

import app.oidc.OpenIDConnectManager
import android.util.Pair
import com.dormeren.smartms.lib.logger.Logger
import java.util.TimerTask

internal class RetryConfServiceSuccess(
    private val task: TimerTask,
    private val manager: OpenIDConnectManager
) :
    () -> Unit {
    override operator fun invoke() {
        Logger.i(
            Pair("OpenIDConnectManager", "retryConfService"),
            "OIDC|OPEN_ID_CONNECT",
            "Retry silent confService successfully finished"
        )
        // Takes the same task lock that the failure handlers hold when they add 2, so the next
        // failure starts counting up from 0 again.
        synchronized(task) {
            OpenIDConnectManager.retryDelay = 0L
        }
        // The success value is cast to Intent for RetryConfServiceSessionExpired, and failures go
        // back into the growing-delay retry loop.
        manager.launchDiscoveryTask(true,
            { RetryConfServiceSessionExpired(it as android.content.Intent) }, RetryConfServiceRetryFailure(task,manager))
    }
}
