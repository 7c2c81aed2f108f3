package app.util

import android.app.NotificationManager
import android.media.AudioAttributes
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.util.Pair
import androidx.annotation.RequiresApi
import app.notification3.NotificationApi

object NotificationChannelUtil {
  @JvmStatic
  fun supportsNotificationChannels(): Boolean {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
  }

  /**
   * Gets the channel with the given [channelId], creating it if it doesn't exist, and returns its sound
   * (only when the channel importance is high) and whether it vibrates.
   * If the channel is created then it uses the provided [soundPath] and [vibrate].
   */
  @RequiresApi(api = Build.VERSION_CODES.O)
  fun getOrCreateChannel(channelId: String, soundPath: String?, vibrate: Boolean,
                         channelName: String?, notificationManager: NotificationManager?): Pair<Uri?, Boolean>? {
    // Returns null below API 26, where notification channels do not exist; callers must handle the
    // null pair.
    if (!supportsNotificationChannels()) {
      return null
    }
    // An existing channel is returned as is: soundPath and vibrate only apply when the channel is
    // first created, since its settings cannot be changed afterwards here.
    var channel = notificationManager?.getNotificationChannel(channelId)
    if (channel == null) {
      val soundUri: Uri?
      val importance = if (!StringUtils.isEmpty(soundPath)) {
        soundUri = Uri.parse(soundPath)
        NotificationManager.IMPORTANCE_HIGH
      } else {
        soundUri = null
        NotificationManager.IMPORTANCE_DEFAULT
      }
      channel = NotificationApi.createChannel(channelId, channelName, importance)
      // "path_no_sound" still yields high importance but no custom sound is attached to the
      // channel.
      if ("path_no_sound" != soundPath && soundUri != null) {
        channel.setSound(soundUri, AudioAttributes.Builder()
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .setLegacyStreamType(AudioManager.STREAM_NOTIFICATION)
            .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
            .build())
      }
      channel.enableVibration(vibrate)
      notificationManager?.createNotificationChannel(channel)
    }
    // The sound is reported only for high-importance channels; for example a default-importance
    // channel returns (null, shouldVibrate).
    return Pair.create<Uri?, Boolean>(if (channel!!.importance >= NotificationManager.IMPORTANCE_HIGH)
      channel.sound
    else
      null, channel.shouldVibrate())
  }
}
