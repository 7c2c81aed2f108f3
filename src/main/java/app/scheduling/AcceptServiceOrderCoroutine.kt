/*
 * Accepts a service order by id. It checks that the order exists locally, that it has a process
 * UUID and that the process is active, then starts takeLeadCoroutine on the main thread and
 * suspends until AcceptOrderCallback completes the deferred.
 */
package app.scheduling

import utils.EmergencyCallUtils
import callbacks2.takeLeadCoroutine
import com.dormeren.smartms.schedulingcore.domain.api.ApiResult
import com.dormeren.smartms.schedulingcore.logger.Logger
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Validates the local service order state, accepts the order on the main thread
 * and waits for the result reported through [AcceptOrderCallback].
 */
internal class AcceptServiceOrderCoroutine(
    private val owner: SchedulingApiImpl,
    private val serviceOrderId: Long
) {

    suspend fun execute(): ApiResult<String> {
        // Each failed check returns an error ApiResult at once, so takeLeadCoroutine only runs for
        // an order with a non-empty, active process UUID.
        val serviceOrder = owner.repository.findById(serviceOrderId) ?: run {
            Logger.warning("SchedulingApi", "acceptServiceOrder: Service Order not found!")
            return ApiResult.error("Service Order not found!")
        }

        val processUUID = serviceOrder.processUUID
        if (processUUID.isNullOrEmpty()) {
            Logger.error("SchedulingApi", "acceptServiceOrder: processUUID is empty!")
            return ApiResult.error("processUUID is empty")
        }
        if (!EmergencyCallUtils.isProcessActive(AppContext.getAppContext(), processUUID)) {
            Logger.warning("SchedulingApi", "acceptServiceOrder: Service order content not available")
            return ApiResult.error("Service order content not available")
        }

        val callback = CompletableDeferred<ApiResult<String>>()
        val context = AppContext.getAppContext()
        val acceptOrderCallback = AcceptOrderCallback(callback)
        // Only this call runs on the main thread; the result is read from the deferred below.
        withContext(Dispatchers.Main) {
            takeLeadCoroutine(
                context,
                processUUID,
                acceptOrderCallback
            )
        }

        // Suspends until onSuccess or onError completes the deferred; if neither is ever called,
        // this never returns.
        return callback.await()
    }
}
