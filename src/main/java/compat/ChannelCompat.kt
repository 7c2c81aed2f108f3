package compat

import android.app.Notification
import android.app.NotificationChannel
import android.net.Uri

/**
 * Settings of the emergency notification channels (API 26 and later), as the notifications
 * of the other channels set them.
 */
object ChannelCompat {

    fun assignGroup(channel: NotificationChannel) {
        channel.group = "EMERGENCY_NOTIFICATION_GROUP_ID"
    }

    fun setSound(channel: NotificationChannel, sound: Uri?) {
        channel.setSound(sound, Notification.AUDIO_ATTRIBUTES_DEFAULT)
    }

    /** Vibration, where enabled, uses the system's default pattern. */
    fun clearVibrationPattern(channel: NotificationChannel) {
        channel.vibrationPattern = null
    }
}
