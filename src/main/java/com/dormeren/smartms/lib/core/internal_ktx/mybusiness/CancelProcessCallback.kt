package com.dormeren.smartms.lib.core.internal_ktx.mybusiness

import android.util.Pair

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.logger.Logger

import request.ProcessActionRequest

/**
 * Adapts the request listener to the caller's lambdas; either lambda may be null, in which case
 * that outcome is only logged.
 */
internal class CancelProcessCallback(
    private val onError: ((MyBusinessError) -> Unit)?,
    private val onSuccess: (() -> Unit)?
) : ProcessActionRequest.Listener {

    override fun onStart() {
        Logger.i(
            Pair.create("ProcessManager", "cancelProcess"), "MY_BUSINESS_PROCESS",
            "Start cancel process operation"
        )
    }

    override fun onFinish() {
        Logger.i(
            Pair.create("ProcessManager", "completeProcess"), "MY_BUSINESS_PROCESS",
            "Cancel process finished"
        )
        // A finished request counts as success; onFinish carries no result to check.
        onSuccess?.invoke()
    }

    override fun onFailed() {
        Logger.w(
            Pair.create("ProcessManager", "cancelProcess"),
            "MY_BUSINESS_PROCESS",
            "Cancel process failed!"
        )
        // Every failure maps to code 5, the same code the complete-process guards use.
        onError?.invoke(MyBusinessError(5, "Process Validation failed", null))
    }
}
