package app.channel

import android.app.NotificationChannel
import android.app.NotificationManager
import app.notification3.NotificationChannels

/**
 * The my-business process notification channel (the one MyBusinessNotification creates), looked
 * up or deleted by its versioned id. Callers check that channels are supported first.
 */
object ChannelHelper {

    fun getChannel(notificationManager: NotificationManager): NotificationChannel? =
        notificationManager.getNotificationChannel(NotificationChannels.getVersionedChannelId("MY_BUSINESS_NOTIFICATION_CHANNEL_ID"))

    fun deleteChannel(notificationManager: NotificationManager) {
        notificationManager.deleteNotificationChannel(NotificationChannels.getVersionedChannelId("MY_BUSINESS_NOTIFICATION_CHANNEL_ID"))
    }
}
