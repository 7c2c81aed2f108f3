package notification

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import com.dormeren.smartms.R
import com.dormeren.smartms.ui.activity.NotificationActivity
import java.util.Date
import app.util.DateUtils2

/**
 * this class represents the notification of my-business module for the last repeat of a process,
 * this notification is not auto-cancelled when it is clicked.
 * if(processes.isEmpty) the notification has no pending intent.
 */
class ProcessLastRepeatNotification() : MyBusinessNotification() {

    companion object {
        /**
         * This list is shared by all instances. It is only read here, by the isEmpty check.
         */
        private val processes = ArrayList<NotificationData>()

        /**
         * The process's last repeat is no longer pending (read, or alerted in the app instead):
         * its entries leave the list of shown last-repeat notifications.
         */
        @JvmStatic
        fun removeProcessFromList(processUuid: String) {
            synchronized(processes) {
                processes.removeAll { it.processUuid == processUuid }
            }
        }
    }

    /** The notification of one process's last repeat; it joins the list of shown ones. */
    constructor(processUuid: String, processName: String, timestamp: Long, largeIcon: Bitmap?) : this() {
        data = NotificationData(processUuid, processName, timestamp, largeIcon)
        synchronized(processes) {
            processes.add(data)
        }
    }

    /**
     * data must be assigned before showNotification. Every getter reads it, so otherwise an
     * UninitializedPropertyAccessException is thrown.
     */
    lateinit var data: NotificationData

    override fun getMessage(context: Context): String? {
        return String.format(context.getString(R.string.my_business_notification_text_last_repeat_process), data.processName)
    }

    override fun getTitle(context: Context): String? {
        return data.processName
    }

    override fun getLargeIcon(): Bitmap? {
        return data.largeIcon
    }

    override fun getNotificationId(): Int {
        return data.notificationId
    }

    override fun getTag(): String {
        return "PROCESS_LAST_REPEAT"
    }

    override fun getPendingIntent(context: Context): PendingIntent? {
        // While the shared list is empty, no tap action is set on the notification.
        if (processes.isEmpty()) {
            return null
        }
        val notificationIntent = Intent(context, NotificationActivity::class.java)
        notificationIntent.putExtra("activity_type", 17)
        notificationIntent.putExtra("notification", 31)
        notificationIntent.putExtra("process_uuid", data.processUuid)
        val piFlags = PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        // The request code is the notification id, so each notification id gets its own
        // PendingIntent.
        return PendingIntent.getActivity(context, data.notificationId, notificationIntent, piFlags)
    }

    override fun getTimestampText(context: Context): String? {
        // Shows the stored process timestamp, not the time the notification is posted.
        return DateUtils2.formatDateTime(context, Date(data.timestamp), true)
    }
}
