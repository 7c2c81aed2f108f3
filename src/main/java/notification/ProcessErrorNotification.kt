/*
 * Shows that a submit, complete or cancel action on a process failed. It is titled with the given
 * title and carries the current time as sub text. It posts under tag PROCESS_ERROR with the fixed
 * ID 23, so a newer error replaces the shown one. A tap opens NotificationActivity for the process
 * UUID.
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
import java.util.Date
import app.util.BitmapUtil
import app.util.DateUtils2

class ProcessErrorNotification(private val processUuid: String, private val title: String?, private val action: String) : MyBusinessNotification() {

    override fun getMessage(context: Context): String? {
        var message = ""
        // Any action other than these three gives an empty message.
        when(action){
            "submit"-> message = context.getString(R.string.my_business_notification_text_process_error_submit)
            "complete"-> message = context.getString(R.string.my_business_notification_text_process_error_complete)
            "cancel"-> message = context.getString(R.string.my_business_notification_text_process_error_cancel)
        }
        return message
    }

    override fun getTitle(context: Context): String? {
        return title
    }

    override fun getLargeIcon(): Bitmap? {
        return BitmapUtil.getBitmapFromResource(R.drawable.ic_notification_process_background, MainApplication.context)
    }

    override fun getNotificationId(): Int {
        return 23
    }

    override fun getTag(): String? {
        return "PROCESS_ERROR"
    }

    override fun getPendingIntent(context: Context): PendingIntent? {
        val notificationIntent = Intent(context, NotificationActivity::class.java)
        notificationIntent.putExtra("activity_type", 22)
        notificationIntent.putExtra("ENTRANCE_TYPE", 27)
        notificationIntent.putExtra("process_uuid", processUuid)
        // The action makes this intent unequal under Intent.filterEquals to the auto-cleaning
        // failure intent, which also uses request code 23. The two therefore get separate
        // PendingIntents, and FLAG_UPDATE_CURRENT does not overwrite one with the other's extras.
        notificationIntent.action = getTag()
        val piFlags = PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        val pendingIntent = PendingIntent.getActivity(context, getNotificationId(), notificationIntent, piFlags)
        STWLoggerHelper.LOGGER.i(Pair.create("ProcessErrorNotification", "configIntent"), "MY_BUSINESS|NOTIFICATION", "go to process form activity :")
        return pendingIntent
    }

    override fun getSoundUri(context: Context): Uri? {
        return null
    }

    override fun getTimestampText(context: Context): String? {
        // The sub text is the time when showNotification builds, not the time of the failure.
        return DateUtils2.formatDateTime(context, Date(System.currentTimeMillis()), true)
    }

    override fun shouldVibrate(context: Context): Boolean {
        return false
    }
}
