/*
 * Posts one notification per process for additions, sends and status updates, keyed by the hash
 * code of the process UUID, so each update replaces the earlier notification of that process.
 * Every constructed instance appends its data to a shared companion list. getMessage counts the
 * list entries for its process: exactly one entry shows a sentence chosen by actionTag, and more
 * entries show the update count. Entries leave the list only through the notifications getter, and
 * until then further updates keep raising the count.
 */
package notification

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.util.Pair
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.activity.NotificationActivity
import java.util.Date
import app.util.DateUtils2

/**
 * this class represents the notification of my-business module, this notification is shown when the
 * process is added, sent to client or its status is updated. one notification is shown per process:
 * if the process has been updated just one time we show its status and the sender, otherwise we show
 * the count of updates of that process.
 */
class ProcessNotification internal constructor(processUuid: String,
                                               processName: String,
                                               senderName: String,
                                               actionTag: Int, timestamp:
                                               Long, largeIcon: Bitmap?) : MyBusinessNotification() {
    companion object {
        /**
         * One entry per constructed ProcessNotification, in creation order, shared by all
         * instances.
         */
        private val processes: ArrayList<ProcessNotificationData> = ArrayList()

        /** The shown process notifications, as the cleanup helpers cancel and remove them. */
        @JvmStatic
        val notifications: ArrayList<ProcessNotificationData>
            get() = processes

        /**
         * counts the entries of the given process in the queue of process notifications
         */
        fun countUpdatesInProcess(s: String): Int {
            // Returns how many entries match; for entries A, B, A the count for A is 2, and an
            // unknown UUID gives 0.
            val uuid: MutableList<String> = ArrayList()
            // Loops over a copy taken under the lock, so a constructor adding an entry meanwhile
            // cannot disturb the loop.
            for (data in synchronized(processes) { ArrayList(processes) }) {
                if (data.processUuid == s) {
                    uuid.add(data.processUuid)
                    STWLoggerHelper.LOGGER.d(Pair.create("ProcessNotification", "countUpdatesInProcess"),
                            "MY_BUSINESS|NOTIFICATION", "add process uuid to list")
                }
            }
            STWLoggerHelper.LOGGER.d(Pair.create("ProcessNotification", "countUpdatesInProcess"), "MY_BUSINESS|NOTIFICATION", " data process size :" + processes.size)
            STWLoggerHelper.LOGGER.d(Pair.create("ProcessNotification", "countUpdatesInProcess"), "MY_BUSINESS|NOTIFICATION", "Count of updates in process :" + uuid.size)
            return uuid.size
        }
    }

    /**
     * notificationId holds the same UUID hash that getNotificationId returns.
     */
    private val data = ProcessNotificationData(actionTag,
            processUuid,
            processName, senderName, timestamp, largeIcon, processUuid.hashCode()
    )

    init {
        STWLoggerHelper.LOGGER.i(Pair.create("ProcessNotification", "ProcessNotification"), "MY_BUSINESS|NOTIFICATION", "new ProcessNotification ")
        // The append and the copy taken for counting are locked. The entry is added before the count is logged, so
        // the first update of a process logs 1.
        synchronized(processes) {
            processes.add(data)
            STWLoggerHelper.LOGGER.d(Pair.create("ProcessNotification", "ProcessNotification"), "MY_BUSINESS|NOTIFICATION", "add current process to data")
        }
        STWLoggerHelper.LOGGER.d(Pair.create("ProcessNotification", "updateNotificationData"), "MY_BUSINESS|NOTIFICATION", "count of updates in process :" + countUpdatesInProcess(processUuid))
    }

    override fun getMessage(context: Context): String? {
        val data = data
        // Counted at build time; since showNotification calls getMessage twice, each post counts
        // and logs twice.
        val count = countUpdatesInProcess(data.processUuid)
        STWLoggerHelper.LOGGER.d(Pair.create("ProcessNotification", "updateNotificationData"), "MY_BUSINESS|NOTIFICATION", "count of updates in process :" + count)
        // For example, the first update of process A gives count 1 and a status sentence, and a
        // third update gives 3 and the alert text with "3".
        if (count == 1) {
            val senderName = data.senderName
            val processName = data.processName
            var status: String? = null
            // actionTag values 1 to 9 pick the sentence; any other value leaves status null, so
            // the notification has no content text.
            when (data.actionTag) {
                1 -> status = context.getString(R.string.my_business_notification_text_process_update_by, processName, senderName)
                // Tags 2 to 4 join the process name, a localized phrase and the sender with
                // spaces, instead of formatting one string resource.
                2 -> status = "$processName ${context.getString(R.string.my_business_notification_text_process_received)} $senderName"
                3 -> status = "$processName ${context.getString(R.string.my_business_notification_text_process_added)} $senderName"
                4 -> status = "$processName ${context.getString(R.string.my_business_notification_text_process_by)} $senderName"
                5 -> status = context.getString(R.string.my_business_notification_text_status_pending, processName)
                6 -> status = context.getString(R.string.my_business_notification_text_status_rejected, processName)
                7 -> status = context.getString(R.string.my_business_notification_text_status_completed, processName)
                8 -> status = context.getString(R.string.my_business_notification_text_status_cancelled, processName)
                9 -> status = context.getString(R.string.main_processes_submitted, processName)
            }
            return status
        } else {
            return context.getString(R.string.process_notification_alert, count.toString())
        }
    }

    override fun getTitle(context: Context): String? {
        return data.processName
    }

    override fun getLargeIcon(): Bitmap? {
        return data.largeIcon
    }

    override fun getNotificationId(): Int {
        // One ID per process, so every post for the same UUID replaces the previous notification
        // of that process.
        return data.processUuid.hashCode()
    }

    override fun getTag(): String? {
        return "PROCESS"
    }

    override fun getPendingIntent(context: Context): PendingIntent? {
        val notificationIntent = Intent(context, NotificationActivity::class.java)
        notificationIntent.putExtra("activity_type", 22)
        notificationIntent.putExtra("ENTRANCE_TYPE", 27)
        notificationIntent.putExtra("process_uuid", data.processUuid)
        var pendingIntentFlags: Int? = null
        // Before Android 12 only FLAG_UPDATE_CURRENT is used; from Android 12 FLAG_IMMUTABLE is
        // added as well.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            pendingIntentFlags = PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        val piFlags = pendingIntentFlags ?: PendingIntent.FLAG_UPDATE_CURRENT
        // The request code is the process's notification ID, so each process gets its own
        // PendingIntent and a new post rewrites that intent's extras.
        val pendingIntent = PendingIntent.getActivity(context, getNotificationId(), notificationIntent, piFlags)
        STWLoggerHelper.LOGGER.i(Pair.create("ProcessNotification", "configIntent"), "MY_BUSINESS|NOTIFICATION", "go to process form activity")
        return pendingIntent
    }

    override fun getTimestampText(context: Context): String? {
        return DateUtils2.formatDateTime(context, Date(data.timestamp), true)
    }

}
