/*
 * Supplies, on demand, an object the notification service needs to show its notifications. The
 * result is typed Any, so callers must cast it to the type that matches the type they passed. Each
 * call with a nonzero type makes a new builder.
 */
package app.notification2

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.dormeren.smartms.R
import com.dormeren.smartms.service.mqtt.NotificationService
import com.dormeren.smartms.ui.activity.MainActivity

// Type 0 supplies the notification manager, any other type the service notification builder
class NotificationProvider(private val service: NotificationService, private val type: Int): Function0<Any> {
    override fun invoke(): Any {
        when (type) {
            0 -> {
                return service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            }
            else -> {
                // Tapping the notification opens MainActivity as a new task and clears any
                // existing task.
                val notificationIntent = Intent(service.applicationContext, MainActivity::class.java)
                notificationIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                // Posts on this channel id; on Android 8 and later the channel must already exist
                // for the notification to show.
                val notificationBuilder = NotificationCompat.Builder(service, "MQTT_NOTIFICATION_SERVICE_CHANNEL_ID")
                        .setContentTitle(service.getString(2132018239))
                        .setSound(null)
                        .setContentIntent(PendingIntent.getActivity(service, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
                        .setSmallIcon(R.drawable.ic_push_message)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setAutoCancel(true)
                // The builder is returned unbuilt, so the caller can set content and call build()
                // itself.
                return notificationBuilder
            }
        }
    }
}
