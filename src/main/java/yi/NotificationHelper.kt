package yi

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import com.dormeren.smartms.scheduling.ui.notification.SchedulingNotification

/**
 * Posts a scheduling notification (service order updates and reminders) under its own channel,
 * tag and id.
 */
object NotificationHelper {

    @JvmStatic
    fun show(context: Context, notification: SchedulingNotification) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel(
                    notification.getChannelId(),
                    notification.getChannelName(context),
                    NotificationManager.IMPORTANCE_HIGH
                )
            )
        }
        val builder = NotificationCompat.Builder(context, notification.getChannelId())
            .setSmallIcon(notification.smallIcon)
            .setContentTitle(notification.getContentTitle(context))
            .setContentText(notification.getContentText(context))
            .setContentIntent(notification.getPendingIntent(context))
            .setPriority(notification.priority)
            .setAutoCancel(notification.isAutoCancelable)
        manager.notify(notification.getNotificationTag(), notification.getNotificationId(), builder.build())
    }
}
