package app.scheduling

import com.dormeren.smartms.schedulingcore.domain.api.ApiResult
import com.dormeren.smartms.schedulingcore.logger.Logger
import callbacks2.stopProcessCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import utils.EmergencyCallUtils

/**
 * This class embeds the business logic of the 'finish Service Order' feature.
 * Used internally in [SchedulingApiImpl].
 */
class FinishServiceOrderLambda(
    private val repository: SchedulingApiImpl,
    private val serviceOrderId: Long
) : suspend (CoroutineScope) -> ApiResult<Any> {

    /**
     * Runs the same checks as completing, minus the validation step, so an order still awaiting
     * dispatcher validation can be finished. It suspends until the stop callback completes the
     * deferred.
     */
    override suspend fun invoke(scope: CoroutineScope): ApiResult<Any> {
        val scheduleOrder = repository.repository.findById(serviceOrderId)
        // The isNullOrEmpty check below smart-casts processUUID to a non-null String for the stop
        // call.
        val processUUID = scheduleOrder?.processUUID

        if (scheduleOrder == null) {
            Logger.warning("SchedulingApi", "acceptServiceOrder: Service Order not found!")
            return ApiResult.error("Service Order not found!")
        } else if (processUUID.isNullOrEmpty()) {
            Logger.error("SchedulingApi", "finishServiceOrder: processUUID is empty!")
            return ApiResult.error("processUUID is empty")
        } else {
            if (EmergencyCallUtils.isProcessActive(AppContext.getAppContext(), processUUID)) {
                // Completed by the callback once the process has been stopped
                // The callback resumes this coroutine with the result; the process call runs in the
                // caller's scope while this one waits.
                return suspendCancellableCoroutine { continuation ->
                    scope.launch { stopProcessCoroutine(AppContext.getAppContext(), processUUID, ApiResultCallbackTwo(continuation, repository, scheduleOrder)) }
                }
            } else {
                Logger.warning("SchedulingApi", "finishServiceOrder: Service order content not available")
                return ApiResult.error("Service order content not available")
            }
        }
    }
}
