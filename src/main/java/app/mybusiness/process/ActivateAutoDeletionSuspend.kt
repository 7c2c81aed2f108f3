/*
 * Builds a coroutine block that purges stored processes and then re-arms the alarm for the next
 * purge. It first runs a DatabaseCallable inside a Room transaction and logs the count that the
 * transaction returns. It then looks up the oldest synchronized process. If one exists, an alarm
 * is scheduled from that process's last update date and the retention period; otherwise any
 * pending deletion alarm is cancelled.
 */
package app.mybusiness.process

import android.content.Context
import android.util.Pair
import app.category.DatabaseCallable
import app.category.RoomCoroutineHelper
import app.data.entity.ProcessEntity
import app.flow.ProcessRepository
import app.media.DateUtil
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.MBAutoDeletionPeriod
import com.dormeren.smartms.lib.core.internal_ktx.mybusiness.receiver.ProcessAutoRemoveReceiver
import com.dormeren.smartms.lib.logger.Logger
import database.DatabaseProvider
import kotlinx.coroutines.CoroutineScope
import java.util.Date

/**
 * Returns the work as a lambda instead of running it, so nothing touches the database until a
 * caller launches it in a coroutine scope; time goes unchanged into the DatabaseCallable.
 */
fun activateAutoDeletionSuspend(
    context: Context,
    time: Long,
    period: MBAutoDeletionPeriod
): suspend CoroutineScope.() -> Unit = {
    val processDao = DatabaseProvider.getInstance(context).processDao()
    val removedCount = (RoomCoroutineHelper.executeInTransaction(
        processDao.database,
        DatabaseCallable(processDao, time, 0)
    ) as Number).toInt()
    Logger.d(
        Pair.create("MBAutoDeletionManager", "activateAutoDeletion"),
        "MY_BUSINESS_PROCESS",
        "[$removedCount] completed And/Or Canceled processes has been removed"
    )
    val oldestProcess: ProcessEntity? = ProcessRepository.getOldestSynchronizedProcess(context)
    if (oldestProcess != null) {
        val lastUpdateDate = oldestProcess.lastUpdateDate
        // Without a last update date the deletion is scheduled right away
        val deletionDate = if (lastUpdateDate != null) {
            AutoDeletionManager.addPeriodMillis(lastUpdateDate.toLong(), period)
        } else {
            System.currentTimeMillis()
        }
        // Scheduling is computed from the oldest process only, so one alarm stands for the whole
        // set of synchronized processes.
        ProcessAutoRemoveReceiver.processRemover.scheduleSynchronizedProcessDeletion(context, deletionDate)
        Logger.d(
            Pair.create("MBAutoDeletionManager", "scheduleDeletionForOlderProcess"),
            "MY_BUSINESS_PROCESS",
            "Alarm scheduled at deletionDate :  ${DateUtil.formatDate("MM/dd/yyyy HH:mm:ss", Date(deletionDate))}"
        )
    } else {
        Logger.d(
            Pair.create("MBAutoDeletionManager", "scheduleDeletionForOlderProcess"),
            "MY_BUSINESS_PROCESS",
            "no Completed/Canceled process found"
        )
        // Cancelling keeps an alarm set by an earlier run from firing when no synchronized process
        // is left.
        ProcessAutoRemoveReceiver.processRemover.cancelSynchronizedProcessDeletion(context)
    }
}
