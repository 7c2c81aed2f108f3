/*
 * Posts a notification about a permission, and a tap on it opens MainActivity with the permission
 * string and notification id in its extras. showPermissionNotification stores its arguments in the
 * three fields, and createNotification then reads them, so the fields describe only the call in
 * progress. Nothing is posted while no user is authenticated. Sound, vibration and green lights
 * come from stored preferences: before Android O they are set on the notification itself, and from
 * O onward on the channel, which is created before notify runs.
 */
package app.notification4

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.provider.Settings
import android.util.Pair
import androidx.core.app.NotificationCompat
import app.config7.AppConfig
import app.coroutines2.NotificationHelper
import android.os.Build
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.activity.MainActivity
import preferences.PreferenceHelper
import app.process.util.ProcessQueryHelper

class PermissionRequestNotifier(context: Context) : NotificationHelper(context) {

    /**
     * These hold the arguments of the latest showPermissionNotification call for
     * createNotification to read, and each call overwrites them.
     */
    private var permissions: String? = null
    private var description: String? = null
    private var notificationId: Int? = null


    override fun getChannelId2(): String = CHANNEL_ID

    override fun getChannelName(): String = mContext.getString(R.string.app_name)

    /**
     * The notification is always posted under CUSTOM_TAG and id 28, so each call replaces the one
     * already showing; the id argument only travels in the tap intent's extras.
     */
    fun showPermissionNotification(id: Int, permission: String?, description: String) {
        permissions = permission
        this.description = description
        notificationId = id
        val notificationManager = mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notification = createNotification()
        // A null notification means no user is authenticated, and then nothing is posted.
        notification?.let {
            STWLoggerHelper.LOGGER.d(
                Pair.create("NotificationForRequestPermission", "showNewMessageNotification"),
                "NOTIFICATION",
                "Show notification (tag=$CUSTOM_TAG, id=28)"
            )
            notificationManager.notify(CUSTOM_TAG, 28, it)
        }
    }

    private fun createNotification(): Notification? {
        val context = mContext

        if (!STWAccountManager.getInstance().isUserAuthenticated(context)) {
            STWLoggerHelper.LOGGER.w(
                Pair.create("NotificationForRequestPermission", "createNotification"),
                "NOTIFICATION",
                "Application is not active. Can't show notification!"
            )
            return null
        }

        val intent = Intent(mContext, MainActivity::class.java).apply {
            putExtra("notification", notificationId)
            putExtra(PERMISSION_EXTRA, permissions)
        }

        // Request code 28 with FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for this
        // intent and creates a new one, so a tap always delivers the latest call's extras.
        val contentIntent = PendingIntent.getActivity(
            mContext,
            28,
            intent,
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val notification =
            NotificationCompat.Builder(context, CHANNEL_ID).apply {
                setSmallIcon(R.drawable.ic_notification_stw_r)
                setColor(ProcessQueryHelper.resolveThemeColor(context, R.attr.colorDormeren, R.color.dormeren_color))
                setTicker(mContext.resources.getString(R.string.app_name_stw))
                setWhen(System.currentTimeMillis())
                setContentTitle(mContext.resources.getString(R.string.app_name_stw))
                // A null description shows as empty text in both the collapsed line and the
                // expanded big-text style.
                setContentText(description ?: "")
                setLargeIcon(null as Bitmap?)
                setSubText(null)
                setStyle(NotificationCompat.BigTextStyle().bigText(description ?: ""))
                setContentIntent(contentIntent)
                setAutoCancel(true)
                setShowWhen(false)
            }.build()

        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Before Android O, sound, vibration, lights and priority belong to each notification;
        // from O onward the system uses the channel's settings instead.
        if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
            notification.apply {
                flags = Notification.FLAG_AUTO_CANCEL or Notification.FLAG_SHOW_LIGHTS
                // When no sound URI preference is stored, this falls back to the system's default
                // notification sound.
                sound = Uri.parse(
                    PreferenceHelper.getPreferences(mContext)
                        .getString(
                            "setting_notification_sound_uri",
                            Settings.System.DEFAULT_NOTIFICATION_URI.toString()
                        )
                )

                // When the vibration preference was never set, it defaults to
                // AppConfig.enableSmsFallback, and DEFAULT_VIBRATE is added to the existing
                // defaults rather than replacing them.
                if (PreferenceHelper.getPreferences(mContext)
                        .getBoolean("setting_notification_vibration", AppConfig.enableSmsFallback)
                ) {
                    defaults = defaults or Notification.DEFAULT_VIBRATE
                }

                ledARGB = Color.GREEN
                // The LED blinks on for 600 ms and off for 5000 ms.
                ledOnMS = 600
                ledOffMS = 5000
                priority = Notification.PRIORITY_HIGH
            }
        } else {
            // This branch runs only on O or later, so the channel is created with IMPORTANCE_MAX.
            val channel: NotificationChannel? = if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
                NotificationHelper.createChannel(
                    nm,
                    CHANNEL_ID,
                    getChannelName(),
                    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) NotificationManager.IMPORTANCE_MAX else 0
                )
            } else {
                null
            }
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) && channel != null) {
                channel.enableVibration(
                    PreferenceHelper.getPreferences(mContext)
                        .getBoolean("setting_notification_vibration", AppConfig.enableSmsFallback)
                )
                channel.setSound(
                    Uri.parse(
                        PreferenceHelper.getPreferences(mContext)
                            .getString(
                                "setting_notification_sound_uri",
                                Settings.System.DEFAULT_NOTIFICATION_URI.toString()
                            )
                    ),
                    Notification.AUDIO_ATTRIBUTES_DEFAULT
                )
                channel.lightColor = Color.GREEN
                channel.enableLights(true)
                // Android fixes a channel's sound, vibration and lights once the channel exists;
                // creating it again with the same ID updates only its name and description.
                nm.createNotificationChannel(channel)
            }
        }

        return notification
    }

    companion object {
        const val CUSTOM_TAG = "REQUEST_PERMISSION"
        private const val CHANNEL_ID = "DEFAULT_NOTIFICATION_CHANNEL_ID"
        const val PERMISSION_EXTRA = "permissions"
    }
}
