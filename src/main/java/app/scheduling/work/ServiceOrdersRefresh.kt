/*
 * Refreshes one day's service orders by giving performGetFromExternalApi the mode-0
 * ServiceOrderQuery, a ParallelSyncCoroutine step, a fetch from the authorized data source, and a
 * saver for the fetched list. performGetFromExternalApi decides when each of these runs.
 */
package app.scheduling.work

import android.content.Context
import app.util4.performGetFromExternalApi
import com.dormeren.smartms.schedulingcore.data.remote.AuthorizedRemoteDataSource
import com.dormeren.smartms.schedulingcore.data.remote.model.ServiceOrderModel

internal class ServiceOrdersRefresh(private val startTime: Long, private val context: Context, private val repository: ServiceOrderRepository) {

    /**
     * The suppression covers the casts of dataSource and serviceOrders, which arrive untyped; the
     * list cast checks only that the value is a List, not the type of its elements.
     */
    @Suppress("UNCHECKED_CAST")
    suspend operator fun invoke() = performGetFromExternalApi(
        ServiceOrderQuery(repository, startTime, 0),
        { ParallelSyncCoroutine(repository, 0)() },
        { dataSource -> ServiceOrdersCoroutine(0, startTime)(dataSource as AuthorizedRemoteDataSource) },
        { serviceOrders -> ServiceOrderListSaver(startTime, context, repository)(serviceOrders as List<ServiceOrderModel>) }
    )

}
