package app.scheduling.work

import android.content.Context

internal class ServiceOrdersRefresh(private val startTime: Long, private val context: Context, private val repository: ServiceOrderRepository) {

    /**
     * Mode 0 makes ServiceOrderQuery read the day's orders once. The query, ServiceOrdersCoroutine
     * and the saver share this startTime.
     */
    suspend operator fun invoke() = SafeApiRunner.performGetFromExternalApi(
        ServiceOrderQuery(repository, startTime, 0),
        ParallelSyncCoroutine(repository, 0),
        ServiceOrdersCoroutine(0, startTime),
        ServiceOrderListSaver(startTime, context, repository)
    )

}
