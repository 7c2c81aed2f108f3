/*
 * Base class for the my-business notifications. Each subclass supplies the title, message, large
 * icon, tag, ID and tap intent, and may replace the sound, vibration and sub-text hooks.
 * showNotification first passes three gates: a signed-in user, the enable preference and, on
 * Android 13 and later, the notification permission. It then makes sure the channel exists, builds
 * with NotificationCompat, adjusts the built Notification's raw fields and posts it. The tag and
 * ID a subclass returns together key the posted notification, and cancelNotification needs the
 * same pair to remove it.
 */
package notification

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Pair
import app.notification3.NotificationApi
import app.notification3.NotificationChannels
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import app.config7.AppConfig
import kotlin.Unit
import preferences.PreferenceHelper
import app.util.NotificationChannelUtil
import app.util.PermissionChecker
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

abstract class MyBusinessNotification {
    companion object {

        /**
         * Removes a shown notification only if given the exact tag and ID its subclass returned,
         * for example "PROCESS_AUTO_CLEANING" with 22 for a successful auto-cleaning.
         */
        @JvmStatic
        fun cancelNotification(context: Context, id: Int, tag: String) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.cancel(tag, id)
            STWLoggerHelper.LOGGER.d(Pair.create("MyBusinessNotification", "cancelNotification"), "MY_BUSINESS|NOTIFICATION", "Cancel My Business notification")
        }

    }

    abstract fun getLargeIcon(): Bitmap?

    open fun getSoundUri(context: Context): Uri? {
        val uriString = PreferenceHelper.getPreferences(context).getString("setting_notification_my_business_sound_uri_index", "")
        // The full system default URI string is kept as the fallback, and it is parsed back
        // with Uri.parse below.
        var notificationSoundUri = Settings.System.DEFAULT_NOTIFICATION_URI?.toString()
        notificationSoundUri = PreferenceHelper.getPreferences(context).getString("setting_notification_my_business_sound_uri", notificationSoundUri)
        // Null results when the index preference is missing or empty, equals the localized silent
        // label, or the stored URI has no playable ringtone. Otherwise the stored URI string is
        // parsed, or the system default when none is stored. The check reads the index key while
        // the sound comes from the separate URI key, so an empty index gives null even if a URI is
        // stored.
        return if (uriString == null || uriString.isEmpty() ||
                uriString == context.getResources().getString(R.string.settings_silent) ||
                RingtoneManager.getRingtone(context, Uri.parse(notificationSoundUri)) == null
        ) null else Uri.parse(notificationSoundUri)
    }

    /**
     * showNotification calls getMessage twice, once for the content text and once for the big-text
     * style, so both calls should yield the same text.
     */
    abstract fun getMessage(context: Context): String?
    abstract fun getTitle(context: Context): String?
    abstract fun getNotificationId(): Int
    abstract fun getTag(): String?
    abstract fun getPendingIntent(context: Context): PendingIntent?

    open fun getTimestampText(context: Context): String? {
        return null
    }

    /**
     * The user's vibration preference, falling back to AppConfig.enableStickers when it was never
     * stored; true only adds DEFAULT_VIBRATE to the built notification.
     */
    open fun shouldVibrate(context: Context): Boolean {
        return PreferenceHelper.getPreferences(context).getBoolean("setting_notification_my_business_vibration", AppConfig.enableStickers)
    }

    fun showNotification(context: Context): Unit {
        if (!STWAccountManager.getInstance().isUserAuthenticated(context)) {
            STWLoggerHelper.LOGGER.w(Pair.create("MyBusinessNotification", "showNotification"), "MY_BUSINESS|NOTIFICATION", "Application is not active. Can't show notification!")
            return Unit
        }

        // This reads preferences through MainApplication.context, not the passed context. The
        // default comes from AppConfig.enableCallerId when the preference was never set.
        val notificationEnabled = PreferenceHelper.getPreferences(MainApplication.context).getBoolean("setting_notification_enable_my_business_notification", AppConfig.enableCallerId)
        if (!notificationEnabled) {
            STWLoggerHelper.LOGGER.w(Pair.create("MyBusinessNotification", "showNotification"), "MY_BUSINESS|NOTIFICATION", "MyBusiness notifications disabled")
            return Unit
        }
        // On Android 13 and later a missing POST_NOTIFICATIONS grant ends the call with no log
        // line, unlike the two gates above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && !PermissionChecker.checkPermission(context, Manifest.permission.POST_NOTIFICATIONS)) {
            return Unit
        }
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The channel is created on every call; Android keeps the user-changed settings of an
        // existing channel with the same ID, so these light and lock-screen values take effect
        // only when the channel is first made.
        if (NotificationChannelUtil.supportsNotificationChannels()) {
            val notificationChannelId = NotificationChannels.getVersionedChannelId("MY_BUSINESS_NOTIFICATION_CHANNEL_ID")
            val notificationChannelName = context.getString(R.string.notification_channel_title_my_business)
            val channel = NotificationApi.createDefaultChannel(notificationChannelId, notificationChannelName)
            NotificationApi.enableChannelLights(channel)
            channel.lightColor = Color.GREEN
            channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            notificationManager.createNotificationChannel(channel)
        }
        val channelId = NotificationChannels.getVersionedChannelId("MY_BUSINESS_NOTIFICATION_CHANNEL_ID")
        // small icon, time, title, text, large icon and sub text of the notification
        val notificationBuilder = NotificationCompat.Builder(context, channelId)
        notificationBuilder.setSmallIcon(R.drawable.ic_smartms_notification)
        val time = System.currentTimeMillis()
        notificationBuilder.setWhen(time)

        notificationBuilder.setContentTitle(getTitle(context))
        notificationBuilder.setContentText(getMessage(context))
        notificationBuilder.setLargeIcon(getLargeIcon())
        notificationBuilder.setSubText(getTimestampText(context))
        notificationBuilder.setStyle(
                NotificationCompat.BigTextStyle().bigText(getMessage(context)))

        notificationBuilder.setContentIntent(getPendingIntent(context))
        notificationBuilder.setPriority(Notification.PRIORITY_MAX)
        // Only a last-repeat notification stays after being tapped; every other subclass is
        // dismissed on tap.
        notificationBuilder.setAutoCancel(this !is ProcessLastRepeatNotification)
        // getSoundUri is called again for each use, so its answer must not change between calls;
        // the auto-cancellation, auto-cleaning and error subclasses always return null.
        if (getSoundUri(context) != null) {
            notificationBuilder.setSound(getSoundUri(context))
        }
        // The fields set after build change the Notification object itself; from Android 8 the
        // channel rules sound, vibration and lights, so these fields matter mainly on older
        // versions.
        val notification = notificationBuilder.build()
        notification.priority = Notification.PRIORITY_MAX
        if (shouldVibrate(context)) {
            notification.defaults = notification.defaults or Notification.DEFAULT_VIBRATE
        }
        val soundUri = getSoundUri(context)
        // With no URI, the default-sound flag is added instead.
        if (soundUri != null) {
            notification.sound = soundUri
        } else {
            notification.defaults = notification.defaults or Notification.DEFAULT_SOUND
        }
        // FLAG_ONLY_ALERT_ONCE stops a re-post under the same tag and ID, such as a further update
        // of one process, from sounding again while the earlier one is still shown.
        notification.flags = notification.flags or Notification.FLAG_SHOW_LIGHTS or Notification.FLAG_ONLY_ALERT_ONCE

        notification.ledARGB = Color.GREEN
        notification.ledOnMS = 600
        notification.ledOffMS = 5000

        NotificationManagerCompat.from(context).notify(getTag(), getNotificationId(), notification)
        return Unit
    }


}
