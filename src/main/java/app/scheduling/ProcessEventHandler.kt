/*
 * Turns an integer event type into one handling path for the service order linked to processId.
 * Every path first looks up the order and returns after a debug log if none exists. Types 0 and 1
 * pass the order to upsertServiceOrder with different flags. Types 2 to 4 run a work step on the
 * IO dispatcher. Types 0, 1, 2 and any unlisted value end with a BackgroundSuspendTask on the main
 * dispatcher; types 3 and 4 do not.
 */
package app.scheduling

import utils.EmergencyCallUtils
import app.messaging2.BackgroundSuspendTask
import app.scheduling.work.CompletedStatusSuspend
import app.scheduling.work.CountSyncedSuspend
import app.scheduling.work.ServiceOrderRepository
import com.dormeren.smartms.schedulingcore.logger.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Handles a process lifecycle event for the service order linked to that process, keyed by event type. */
internal class ProcessEventHandler(
    private val repository: ServiceOrderRepository,
    private val processId: String,
    private val type: Int,
) {
    suspend fun run() {
        val repo = repository
        // Any value outside 0 to 4, negatives included, falls to the else branch and is handled as
        // a submission.
        when (type) {
            0 -> {
                val order = repo.findByProcessUuid(processId)
                if (order == null) {
                    Logger.debug("InternalProtocolManager", "participationCanceled: No Service order linked to this process")
                    return
                }
                Logger.info("InternalProtocolManager", "participationCanceled: Participation in Service Order canceled")
                // The order is upserted with flag true before the process is removed, so the
                // upsert stands even if deletion is skipped.
                repo.upsertServiceOrder(order, true)
                val context = AppContext.getAppContext()
                // When processDeleter is null the ?. call does nothing and no error is raised.
                EmergencyCallUtils.processDeleter?.deleteProcess(context, processId)
                withContext(Dispatchers.Main) {
                    BackgroundSuspendTask(5).run()
                }
            }

            1 -> {
                val order = repo.findByProcessUuid(processId)
                if (order == null) {
                    Logger.debug("InternalProtocolManager", "processCanceled: No Service order linked to this process")
                    return
                }
                Logger.info("InternalProtocolManager", "processCanceled: The service order and the process are canceled")
                // Unlike type 0, the flag here is false and the process is not deleted.
                repo.upsertServiceOrder(order, false)
                withContext(Dispatchers.Main) {
                    BackgroundSuspendTask(6).run()
                }
            }

            2 -> {
                val order = repo.findByProcessUuid(processId)
                if (order == null) {
                    Logger.debug("InternalProtocolManager", "processCompleted: No Service order linked to this process ")
                    return
                }
                Logger.info("InternalProtocolManager", "processCompleted: Service Order completed from content")
                // The completion step is keyed by the order's serverId, not its processId.
                withContext(Dispatchers.IO) { CompletedStatusSuspend.run(repo, order.serverId) }
                withContext(Dispatchers.Main) {
                    BackgroundSuspendTask(7).run()
                }
            }

            3 -> {
                val order = repo.findByProcessUuid(processId)
                if (order == null) {
                    Logger.debug("InternalProtocolManager", "processStarted: No Service order linked to this process")
                    return
                }
                Logger.info("InternalProtocolManager", "processStarted: Service Order started from content")
                // The third argument is 1 for a start, 2 for a stop in type 4, and 0 in
                // OwnerChangeHandler's accept path.
                withContext(Dispatchers.IO) { CountSyncedSuspend.run(repo, order.serverId, 1) }
            }

            4 -> {
                val order = repo.findByProcessUuid(processId)
                if (order == null) {
                    Logger.debug("InternalProtocolManager", "processStopped: No Service order linked to this process ")
                    return
                }
                Logger.info("InternalProtocolManager", "processStopped: Service Order stopped from content")
                // Like type 3, this path sends no BackgroundSuspendTask after the IO step.
                withContext(Dispatchers.IO) { CountSyncedSuspend.run(repo, order.serverId, 2) }
            }

            else -> {
                // The lookup only confirms that a linked order exists; nothing else from the order
                // is used before the main-thread task.
                val order = repo.findByProcessUuid(processId)
                if (order == null) {
                    Logger.debug("InternalProtocolManager", "processSubmitted: No Service order linked to this process ")
                    return
                }
                Logger.info("InternalProtocolManager", "processSubmitted: Service Order submitted from content")
                withContext(Dispatchers.Main) {
                    BackgroundSuspendTask(9).run()
                }
            }
        }
    }
}
