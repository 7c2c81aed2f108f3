/*
 * Reports the outcome of automatic cleaning, using text from the caller and a fixed title. Success
 * and failure share the tag PROCESS_AUTO_CLEANING but use different IDs, so one of each can be
 * shown at once. The tap intent tells NotificationActivity which outcome it was.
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

class ProcessAutoCleaningNotification(private val content: String, private val success: Boolean ) : MyBusinessNotification() {

    override fun getMessage(context: Context): String? {
        return content
    }

    override fun getTitle(context: Context): String? {
        return context.getString(R.string.my_business_notification_title_process_auto_cleaning)
    }

    override fun getLargeIcon(): Bitmap? {
        return BitmapUtil.getBitmapFromResource(R.drawable.ic_notification_auto_cleaning_background, MainApplication.context)
    }

    override fun getNotificationId(): Int {
        // Success gives ID 22 and failure 23; the ID is also the PendingIntent request code.
        return if(success) 22 else 23
    }

    override fun getTag(): String? {
        return "PROCESS_AUTO_CLEANING"
    }

    override fun getPendingIntent(context: Context): PendingIntent? {
        val notificationIntent = Intent(context, NotificationActivity::class.java)
        STWLoggerHelper.LOGGER.d(Pair.create("ProcessAutoCleaningNotification", "getPendingIntent"), "MY_BUSINESS|NOTIFICATION", "Config intent auto-cleaning Notification")
        notificationIntent.putExtra("activity_type", 17)
        // 42 marks success and 43 failure for NotificationActivity; a newer notification with the
        // same outcome rewrites the extras of the earlier PendingIntent.
        notificationIntent.putExtra("notification", if(success) 42 else 43)
        val piFlags = PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT

        return PendingIntent.getActivity(context, getNotificationId(), notificationIntent, piFlags)
    }

    override fun getSoundUri(context: Context): Uri? {
        return null
    }

    override fun shouldVibrate(context: Context): Boolean {
        return false
    }
}
