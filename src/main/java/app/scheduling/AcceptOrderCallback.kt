/*
 * Adapts a ProcessCompletionCallback into a CompletableDeferred: it logs the outcome and completes
 * the deferred with either a success result carrying "success" or an error result.
 */
package app.scheduling

import callbacks.ProcessCompletionCallback
import com.dormeren.smartms.schedulingcore.domain.api.ApiResult
import com.dormeren.smartms.schedulingcore.logger.Logger
import kotlinx.coroutines.CompletableDeferred

/**
 * Completes [callback] with the outcome of the accept service order operation.
 */
class AcceptOrderCallback(private val callback: CompletableDeferred<ApiResult<String>>) : ProcessCompletionCallback {
    override fun onSuccess() {
        Logger.info("SchedulingApi", "acceptServiceOrder: Operation Finished successfully")
        callback.complete(ApiResult.success("success"))
    }

    /**
     * The error code i is not passed on, so every failure gives the same "Operation failed"
     * message.
     */
    override fun onError(i: Int) {
        Logger.error("SchedulingApi", "acceptServiceOrder: Operation Failed")
        callback.complete(ApiResult.error("Operation failed"))
    }
}
