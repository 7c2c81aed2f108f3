/*
 * Reacts to a changed auto deletion period. It cancels the pending removal alarm and, when the new
 * period is at least the old one, deletes old processes in one Room transaction. It then re-arms
 * the alarm from the oldest synchronized process, or cancels the alarm when there is none.
 * AutoDeletionManager.setAutoDeletionPeriod launches it on Dispatchers.Default.
 */
package app.mybusiness.process

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.MBAutoDeletionPeriod
import com.dormeren.smartms.lib.core.internal_ktx.mybusiness.receiver.ProcessAutoRemoveReceiver
import com.dormeren.smartms.lib.logger.Logger
import app.media.DateUtil
import app.flow.ProcessRepository
import app.category.DatabaseCallable
import app.category.RoomCoroutineHelper
import database.DatabaseProvider
import java.util.Date

suspend fun periodUpdate(
    context: Context,
    period: MBAutoDeletionPeriod,
    oldPeriod: MBAutoDeletionPeriod
) {
    // Cancelled first; the alarm set below or the final cancel replaces it, so no alarm from the
    // old period stays.
    ProcessAutoRemoveReceiver.processRemover.cancelAlarm(context)
    // Removes the processes that are older than the new period
    if (period.greaterThanOrEqualTo(oldPeriod)) {
        val beforeDate = AutoDeletionManager.computeDeletionDate(period)
        Logger.d(
            Pair.create("MBAutoDeletionManager", "setMyBusinessAutoDeletionPeriod"),
            "MY_BUSINESS_PROCESS",
            "beforeDate " + DateUtil.formatDate("MM/dd/yyyy HH:mm:ss", Date(beforeDate))
        )
        val processDao = DatabaseProvider.getInstance(context).processDao()
        // The cutoff is the one scheduleDeletion uses, now minus the new period; the returned
        // value is only logged.
        val deleted = RoomCoroutineHelper.executeInTransaction(processDao.database, DatabaseCallable(processDao, beforeDate, 0))
        Logger.d(
            Pair.create("MBAutoDeletionManager", "setMyBusinessAutoDeletionPeriod"),
            "MY_BUSINESS_PROCESS",
            "[$deleted] completed And/Or Canceled processes has been removed"
        )
    }
    val process = ProcessRepository.getOldestSynchronizedProcess(context)
    if (process != null) {
        // Example: a lastUpdateDate of noon with a period of 3 hours gives 15:00; with no
        // lastUpdateDate the alarm is set for now.
        val deleteDate =
            process.lastUpdateDate?.let { AutoDeletionManager.addPeriodMillis(it.toLong(), period) }
                ?: System.currentTimeMillis()
        ProcessAutoRemoveReceiver.processRemover.setAlarm(context, deleteDate)
        Logger.d(
            Pair.create("MBAutoDeletionManager", "scheduleDeletionForOlderProcess"),
            "MY_BUSINESS_PROCESS",
            "Alarm scheduled at deletionDate :  " + DateUtil.formatDate("MM/dd/yyyy HH:mm:ss", Date(deleteDate))
        )
    } else {
        Logger.d(
            Pair.create("MBAutoDeletionManager", "scheduleDeletionForOlderProcess"),
            "MY_BUSINESS_PROCESS",
            "no Completed/Canceled process found"
        )
        ProcessAutoRemoveReceiver.processRemover.cancelAlarm(context)
    }

}
