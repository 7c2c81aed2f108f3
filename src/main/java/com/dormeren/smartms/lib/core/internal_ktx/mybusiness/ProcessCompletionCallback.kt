/*
 * Turns WakeLockManager progress events into the completion callbacks. onStart only logs, onFailed
 * logs invalid recipients and reports MyBusinessError code 5 through onError, and onFinish logs
 * and calls onSuccess. When a callback is null, its event only logs. The callbacks run on whatever
 * thread the listener is notified on, since no dispatcher switch happens here.
 */
package com.dormeren.smartms.lib.core.internal_ktx.mybusiness

import android.util.Pair
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.logger.Logger
import app.recipients.ProgressListener

class ProcessCompletionCallback(
    private val onError: ((MyBusinessError) -> Unit)?,
    private val onSuccess: (() -> Unit)?
) : ProgressListener {

    override fun onStart() {
        Logger.i(
            Pair.create("ProcessManager", "completeProcess"),
            "MY_BUSINESS_PROCESS",
            "Start process completion"
        )
    }

    override fun onFailed() {
        Logger.w(
            Pair.create("ProcessManager", "completeProcess"),
            "MY_BUSINESS_PROCESS",
            "Invalid recipients!"
        )
        onError?.invoke(
            MyBusinessError(
                5,
                "Process Validation failed",
                null
            )
        )
    }

    override fun onFinish() {
        Logger.i(
            Pair.create("ProcessManager", "completeProcess"),
            "MY_BUSINESS_PROCESS",
            "Complete process finished"
        )
        onSuccess?.invoke()
    }
}
