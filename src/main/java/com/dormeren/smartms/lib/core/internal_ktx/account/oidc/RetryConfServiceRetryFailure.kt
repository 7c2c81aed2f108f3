/*
 * This is the failure callback for the discovery that RetryConfServiceSuccess relaunches. It logs
 * the error code, makes the shared retry delay longer, and retries through the manager.
 */
package com.dormeren.smartms.lib.core.internal_ktx.account.oidc

import app.oidc.OpenIDConnectManager
import android.util.Pair
import com.dormeren.smartms.lib.core.api_ktx.account.OpenIDError
import com.dormeren.smartms.lib.logger.Logger
import java.util.TimerTask

internal class RetryConfServiceRetryFailure(
    private val task: TimerTask,
    private val manager: OpenIDConnectManager
) :
    (OpenIDError) -> Unit {
    override operator fun invoke(e: OpenIDError) {
        Logger.w(
            Pair("OpenIDConnectManager", "retryConfService"),
            "OIDC|OPEN_ID_CONNECT",
            "Discovery task is failed with error ${e.code}, retry if possible"
        )
        // Each failed rediscovery adds 2 to the same delay that RetryConfServiceSuccess resets to
        // 0, so the retries keep backing off until one succeeds.
        synchronized(task) { OpenIDConnectManager.retryDelay += 2L }
        OpenIDConnectManager.retry(manager)
    }
}
