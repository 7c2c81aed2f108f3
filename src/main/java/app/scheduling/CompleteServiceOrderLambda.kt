package app.scheduling

import com.dormeren.smartms.schedulingcore.domain.api.ApiResult
import com.dormeren.smartms.schedulingcore.logger.Logger
import callbacks2.completeProcessCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import utils.EmergencyCallUtils

/**
 * This class embeds the business logic of the 'complete Service Order' feature.
 * Used internally in [SchedulingApiImpl].
 */
class CompleteServiceOrderLambda(
    private val repository: SchedulingApiImpl,
    private val serviceOrderId: Long
) : suspend (CoroutineScope) -> ApiResult<Any> {

    /**
     * The checks run in order: the order exists, processUUID is set, no dispatcher validation is
     * pending, and the process is active. Only when all pass does it suspend until the callback
     * completes the deferred. Cancelling the caller's coroutine also ends the wait.
     */
    override suspend fun invoke(scope: CoroutineScope): ApiResult<Any> {
        val scheduleOrder = repository.repository.findById(serviceOrderId)
        val processUUID = scheduleOrder?.processUUID

        if (scheduleOrder == null) {
            Logger.warning("SchedulingApi", "acceptServiceOrder: Service Order not found!")
            return ApiResult.error("Service Order not found!")
        } else if (processUUID.isNullOrEmpty()) {
            Logger.error("SchedulingApi", "completeServiceOrder: processUUID is empty!")
            return ApiResult.error("processUUID is empty")
        } else {
            // Validation is checked before the process state, so an order awaiting validation is
            // refused even when its process is active.
            if (scheduleOrder.validationEnabled) {
                Logger.error("SchedulingApi", "completeServiceOrder: service order need validation before complete")
                return ApiResult.error("cannot complete this Service Order without validation from Dispatcher")
            } else {
                if (EmergencyCallUtils.isProcessActive(AppContext.getAppContext(), processUUID)) {
                    // Completed by the callback once the process has been completed
                    // The callback resumes this coroutine with the result; the process call runs in the
                    // caller's scope while this one waits.
                    return suspendCancellableCoroutine { continuation ->
                        scope.launch { completeProcessCoroutine(AppContext.getAppContext(), processUUID, ApiResultCallbackOne(continuation, repository, scheduleOrder)) }
                    }
                } else {
                    Logger.warning("SchedulingApi", "completeServiceOrder: Service order content not available")
                    return ApiResult.error("Service order content not available")
                }
            }
        }
    }
}
