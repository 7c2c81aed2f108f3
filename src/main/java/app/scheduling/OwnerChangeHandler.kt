/*
 * Handles an accept or reject decision for one process's ownership. It looks up the linked service
 * order and stops after a debug log if there is none. On reject it passes the order to
 * upsertServiceOrder with the flag true. On accept it runs CountSyncedSuspend on the IO
 * dispatcher, then BackgroundSuspendTask on the main dispatcher.
 */
package app.scheduling

import app.messaging2.BackgroundSuspendTask
import app.scheduling.work.CountSyncedSuspend
import app.scheduling.work.ServiceOrderRepository
import com.dormeren.smartms.schedulingcore.logger.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Process owner changed. On accept, updates the service order and notifies on the main thread; on reject, deletes the order. */
internal class OwnerChangeHandler(
    private val repository: ServiceOrderRepository,
    private val processId: String,
    private val accepted: Boolean,
) {
    suspend fun run() {
        val repo = repository
        val order = repo.findByProcessUuid(processId)
        if (order == null) {
            Logger.debug("InternalProtocolManager", "processOwnerChanged: No Service order linked to this process")
            return
        }

        if (!accepted) {
            Logger.info("InternalProtocolManager", "processOwnerChanged: Delete service order as it was rejected")
            repo.upsertServiceOrder(order, true)
            return
        }
        Logger.info("InternalProtocolManager", "processOwnerChanged: Service order accepted successfully")
        // withContext suspends until this IO block returns, so the count sync always finishes
        // before the main-thread task starts.
        withContext(Dispatchers.IO) { CountSyncedSuspend.run(repo, order.serverId, 0) }
        withContext(Dispatchers.Main) {
            BackgroundSuspendTask(8).run()
        }
    }
}
