/*
 * Records a status change for the service order linked to a process. It casts the provider's
 * repository to ServiceOrderRepository, finds the order, and writes an OrderUpdate through the
 * assignment DAO. The update copies the order's uuid, process uuid and owner and stamps the
 * current time. The order and update then go to ServiceOrderUpdateAction on the main dispatcher.
 * Type 0 upserts the order and writes status 4; any other type runs three sync workers first and
 * writes status 3.
 */
package app.scheduling

import app.scheduling.model.OrderUpdate
import app.scheduling.work.ParallelSyncCoroutine
import app.scheduling.work.ServiceOrderModelSaver
import app.scheduling.work.ServiceOrderRepository
import app.scheduling.work.ServiceOrdersCoroutine
import app.util.CollectionUtils
import com.dormeren.smartms.lib.core.data.provider.DataProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Stores a status record for the service order linked to a process, then notifies on the main thread. */
internal class ServiceOrderSubmitter(
    private val provider: DataProvider,
    private val processId: String,
    private val type: Int,
) {
    suspend fun run() {
        // The cast throws ClassCastException if the provider holds any other repository type.
        val repo = provider.repository as ServiceOrderRepository
        val assignmentsDao = repo.assignmentDao

        when (type) {
            0 -> {
                // A missing order returns before any update is built or written.
                val order = repo.findByProcessUuid(processId) ?: return
                repo.upsertServiceOrder(order, false)
                val update = OrderUpdate().apply {
                    serviceOrderUuid = order.uuid
                    processUuid = order.processUuid
                    ownerId = order.ownerId
                    status = 4
                    timestamp = System.currentTimeMillis()
                }
                assignmentsDao.createOrUpdateAsync(update)
                withContext(Dispatchers.Main) { ServiceOrderUpdateAction.run(order, update, 0) }
            }
            else -> {
                val order = repo.findByProcessUuid(processId) ?: return
                val context = AppContext.getAppContext()
                // All three workers are handed to runAll before the update is created, so status 3
                // is written only after this call returns.
                CollectionUtils.runAll(
                    ParallelSyncCoroutine(repo, null, 3),
                    ServiceOrdersCoroutine(2, order.id, null),
                    ServiceOrderModelSaver(repo, context, null),
                )
                val update = OrderUpdate().apply {
                    serviceOrderUuid = order.uuid
                    processUuid = order.processUuid
                    ownerId = order.ownerId
                    status = 3
                    timestamp = System.currentTimeMillis()
                }
                assignmentsDao.createOrUpdateAsync(update)
                // The last argument is 1 here, where the type 0 branch passes 0.
                withContext(Dispatchers.Main) { ServiceOrderUpdateAction.run(order, update, 1) }
            }
        }
    }
}
