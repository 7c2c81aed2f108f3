/*
 * Rejects a service order with a comment by handing four steps to performRejectOperation: a sync,
 * the remote reject call, deletion of the local order by serverId and a notification. The status
 * that operation reports decides whether the caller gets a success or an error ApiResult.
 */
package app.scheduling

import app.scheduling.work.ParallelSyncCoroutine
import app.scheduling.work.RejectServiceOrderCall
import app.scheduling.work.ResultStatus
import app.scheduling.work.ServiceOrderNotifier
import app.util4.performRejectOperation
import com.dormeren.smartms.schedulingcore.data.remote.AuthorizedRemoteDataSource
import com.dormeren.smartms.schedulingcore.domain.api.ApiResult
import com.dormeren.smartms.schedulingcore.logger.Logger

suspend fun rejectOrder(api: SchedulingApiImpl, serviceOrderId: Long, comment: String): ApiResult<Any> {
    val entity = api.repository.findById(serviceOrderId)
    if (entity == null) {
        Logger.warning("SchedulingApi", "rejectServiceOrder: Service Order not found!")
        return ApiResult.error("Service Order not found!")
    }
    // The remote step receives its data source untyped and casts it to AuthorizedRemoteDataSource,
    // and the delete step takes the serverId to remove from its argument.
    val result = performRejectOperation(
        { ParallelSyncCoroutine(api.repository, 2)() },
        { RejectServiceOrderCall(entity, comment)(it as AuthorizedRemoteDataSource) },
        { api.repository.deleteServiceOrder(it.serverId) },
        { ServiceOrderNotifier(api.repository, AppContext.getAppContext(), entity)() }
    )
    Logger.info("SchedulingApi", "rejectServiceOrder: Status= ${result.status}")
    // Only SUCCESS maps to a success result; any other status becomes an error carrying the
    // operation's message, or "Error" when that message is null.
    if (result.status == ResultStatus.SUCCESS) {
        return ApiResult.success("Success")
    }
    return ApiResult.error(result.message ?: "Error")
}
