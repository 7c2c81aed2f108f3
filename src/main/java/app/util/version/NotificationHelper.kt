package app.util.version

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import com.dormeren.smartms.R

/**
 * One plain notification under a fixed id (the application-still-running notice after boot, the
 * dismissed-notification receivers): [show] posts it on the default channel, [cancel] removes it.
 */
class NotificationHelper(
    context: Context,
    private val notificationId: Int,
    private val text: String?,
    private val contentIntent: PendingIntent?
) {
    private val channelName: String = context.getString(R.string.app_name)

    fun show(context: Context) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager? ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(channelName)
            .setContentText(text)
            .setContentIntent(contentIntent)
            .setAutoCancel(true)
            .build()
        manager.notify(notificationId, notification)
    }

    fun cancel(context: Context) {
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?)?.cancel(notificationId)
    }

    private companion object {
        // NotificationChannels.DEFAULT_NOTIFICATION_CHANNEL_ID
        const val CHANNEL_ID = "DEFAULT_NOTIFICATION_CHANNEL_ID"
    }
}
