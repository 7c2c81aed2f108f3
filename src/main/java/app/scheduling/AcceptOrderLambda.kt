package app.scheduling

import utils.EmergencyCallUtils
import callbacks2.startProcessCoroutine
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.schedulingcore.domain.api.ApiResult
import com.dormeren.smartms.schedulingcore.logger.Logger
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.launch
import kotlin.coroutines.resume

suspend fun acceptOrder(api: SchedulingApiImpl, serviceOrderId: Long): ApiResult<Any> {
    val repository = api.repository
    val entity = repository.findById(serviceOrderId)
    if (entity == null) {
        Logger.warning("SchedulingApi", "acceptServiceOrder: Service Order not found!")
        return ApiResult.error("Service Order not found!")
    }

    // The checks run in order: the order exists, its UUID is non-empty, then its process is
    // active. The first failing check returns its own error.
    val processUUID = entity.processUUID
    if (processUUID.isNullOrEmpty()) {
        Logger.error("SchedulingApi", "startServiceOrder: processUUID is empty!")
        return ApiResult.error("processUUID is empty")
    }

    if (!EmergencyCallUtils.isProcessActive(AppContext.getAppContext(), processUUID)) {
        Logger.warning("SchedulingApi", "startServiceOrder: Service order content not available")
        return ApiResult.error("Service order content not available")
    }

    // The callback passed to StartProcessCoroutine completes this deferred, except when no
    // process is active, in which case it completes with an error here.
    val ctx = AppContext.getAppContext()
    return suspendCancellableCoroutine { callback ->

    // The launch happens only while EmergencyCallUtils.activeProcess is set.
    if (EmergencyCallUtils.activeProcess != null) {
        // start the process in the application scope; the result arrives through the deferred
        MainApplication.mMainApplicationCoroutineScope.launch {
            startProcessCoroutine(ctx, processUUID, ApiResultCallbackZero(callback, api, entity))
        }
    } else {
        Logger.warning("SchedulingApi", "acceptServiceOrder: no active process")
        callback.resume(ApiResult.error("No active process"))
    }
    }
}
