/*
 * Notification that a process was cancelled automatically, with the process name in the text, no
 * title, no custom sound and no vibration. It always posts under tag PROCESS_AUTO_CANCELLATION and
 * ID 24, so a newer one replaces the shown one. Its tap intent carries the process UUID to
 * NotificationActivity.
 */
package notification

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.util.Pair
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.activity.NotificationActivity
import app.util.BitmapUtil

class ProcessAutoCancellationNotification(private val processUuid: String, private val processName: String?) : MyBusinessNotification() {

    override fun getMessage(context: Context): String? {
        return context.getString(R.string.my_business_notification_text_process_auto_cancellation, processName)
    }

    override fun getTitle(context: Context): String? {
        return null
    }

    override fun getLargeIcon(): Bitmap? {
        return BitmapUtil.getBitmapFromResource(R.drawable.ic_notification_auto_cleaning_background, MainApplication.context)
    }

    override fun getNotificationId(): Int {
        return 24
    }

    override fun getTag(): String? {
        return "PROCESS_AUTO_CANCELLATION"
    }

    override fun getPendingIntent(context: Context): PendingIntent? {
        val notificationIntent = Intent(context, NotificationActivity::class.java)
        STWLoggerHelper.LOGGER.d(Pair.create("ProcessAutoCancellationNotification", "getPendingIntent"), "MY_BUSINESS|NOTIFICATION", "Config intent auto cancellation Notification")
        notificationIntent.putExtra("activity_type", 17)
        notificationIntent.putExtra("notification", 45)
        notificationIntent.putExtra("process_uuid", processUuid)
        val piFlags = PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT

        // The request code is the notification ID 24, so with FLAG_UPDATE_CURRENT each new
        // notification rewrites the extras of the same PendingIntent, and a tap opens the latest
        // process UUID.
        return PendingIntent.getActivity(context, getNotificationId(), notificationIntent, piFlags)
    }

    /**
     * Null makes showNotification skip setSound and add the default-sound flag instead.
     */
    override fun getSoundUri(context: Context): Uri? {
        return null
    }

    override fun shouldVibrate(context: Context): Boolean {
        return false
    }
}
