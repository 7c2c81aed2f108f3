package app.scheduling

import com.dormeren.smartms.schedulingcore.domain.api.ApiResult
import com.dormeren.smartms.schedulingcore.logger.Logger
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import utils.EmergencyCallUtils

/**
 * This class embeds the business logic of the 'complete Service Order' feature.
 * Used internally in [SchedulingApiImpl].
 */
class CompleteServiceOrderLambda(
    private val repository: SchedulingApiImpl,
    private val serviceOrderId: Long
) : suspend (CoroutineScope) -> ApiResult<Unit> {

    /**
     * The checks run in order: the order exists, processUUID is set, no dispatcher validation is
     * pending, and the process is active. Only when all pass does it suspend until the callback
     * completes the deferred. Cancelling the caller's coroutine also ends the wait.
     */
    override suspend fun invoke(scope: CoroutineScope): ApiResult<Unit> {
        val scheduleOrder = repository.serviceOrderDao.findById(serviceOrderId)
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
            if (scheduleOrder.needsValidation) {
                Logger.error("SchedulingApi", "completeServiceOrder: service order need validation before complete")
                return ApiResult.error("cannot complete this Service Order without validation from Dispatcher")
            } else {
                if (EmergencyCallUtils.isProcessActive(getAppContext(), processUUID)) {
                    // Completed by the callback once the process has been completed
                    val completableDeferred = CompletableDeferred<ApiResult<Unit>>()
                    EmergencyCallUtils.completeProcessAsync(getAppContext(), processUUID, ApiResultCallback(completableDeferred, repository, scheduleOrder))
                    return completableDeferred.await()
                } else {
                    Logger.warning("SchedulingApi", "completeServiceOrder: Service order content not available")
                    return ApiResult.error("Service order content not available")
                }
            }
        }
    }
}
