package app.scheduling

import app.async.tasks.ContinuationWorker
import app.scheduling.work.ParallelSyncCoroutine
import app.scheduling.work.RejectServiceOrderCall
import app.scheduling.work.ResultStatus
import app.scheduling.work.ServiceOrderNotifier
import app.util.CollectionUtils
import com.dormeren.smartms.schedulingcore.domain.api.ApiResult
import com.dormeren.smartms.schedulingcore.logger.Logger

suspend fun rejectOrder(api: SchedulingApiImpl, serviceOrderId: Long, comment: String): ApiResult {
    val entity = api.repository.findById(serviceOrderId)
    // A missing order fails here, before any worker is built or run.
    if (entity == null) {
        Logger.warning("SchedulingApi", "rejectServiceOrder: Service Order not found!")
        return ApiResult.error("Service Order not found!")
    }
    // The four workers go to CollectionUtils.execute together, and only the returned status
    // decides the result.
    val result = CollectionUtils.execute(
        ParallelSyncCoroutine(api.repository, null, 2),
        RejectServiceOrderCall(entity, comment, null),
        ContinuationWorker(15, null, api.repository),
        ServiceOrderNotifier(api.repository, context, entity, null)
    )
    Logger.info("SchedulingApi", "rejectServiceOrder: Status= ${result.status}")
    // Only SUCCESS maps to success. Any other status becomes an error carrying the result message,
    // or "Error" when that is null.
    if (result.status == ResultStatus.SUCCESS) {
        return ApiResult.success("Success")
    }
    return ApiResult.error(result.message ?: "Error")
}
