/*
 * Handles a failed configuration-service retry. It logs a warning, makes the retry delay in
 * OpenIDConnectManager longer, and asks the manager to retry again.
 */
package com.dormeren.smartms.lib.core.internal_ktx.account.oidc

import app.oidc.OpenIDConnectManager
import android.util.Pair
import com.dormeren.smartms.lib.core.api_ktx.account.OpenIDError
import com.dormeren.smartms.lib.logger.Logger
import java.util.TimerTask

internal class RetryConfServiceFailure(
    private val task: TimerTask,
    private val manager: OpenIDConnectManager
) : (OpenIDError) -> Unit {
    override operator fun invoke(e: OpenIDError) {
        Logger.w(
            Pair("OpenIDConnectManager", "retryConfService"),
            "OIDC|OPEN_ID_CONNECT",
            "Discovery task is failed with, retry if possible"
        )
        // Adds 2 to the shared delay while holding the task's lock, so three failures in a row
        // starting from 0 leave it at 6.
        synchronized(task) { OpenIDConnectManager.retryDelay += 2L }
        OpenIDConnectManager.retry(manager)
    }
}
