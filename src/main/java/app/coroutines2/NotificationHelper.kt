package app.coroutines2

import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.provider.Settings
import app.notification3.NotificationApi
import app.notification3.NotificationChannels
import app.util.NotificationChannelUtil
import core.SdkEnvironment
import preferences.PreferenceHelper

abstract class NotificationHelper {

    open lateinit var mContext: Context

    // the no-argument constructor uses the context of SdkEnvironment
    constructor(): this(SdkEnvironment.sdkState.context)

    constructor(context: Context) {
        mContext = context
    }

    //an abstract method to provide channel name
    abstract fun getChannelName(): String

    //an abstract method to provide channel ID
    abstract fun getChannelId2(): String

    /**
     * Posts the notification, and if posting throws, resets this channel's sound to the system
     * default.
     */
    open fun notifySafely(
        notificationManager: NotificationManager, tag: String?,
        id: Int, notification: Notification
    ) {
        try {
            notificationManager.notify(tag, id, notification)
        } catch (e: Exception) {
            // The sound preferences and channel ringtone are reset only for channel type indexes 1
            // and 2; any other index leaves them unchanged and the failed notification is not
            // retried.
            val defaultSoundUri = Settings.System.DEFAULT_NOTIFICATION_URI
            //get notification type index
            val notificationTypeIndex = NotificationChannels.getChannelTypeIndex(this.getChannelId2())
            //select which preference to reset
            var soundUriPref: String?
            var soundIndexPref: String?
            when (notificationTypeIndex) {
                1 -> {
                    soundUriPref = "setting_notification_sound_uri"
                    soundIndexPref = "setting_notification_sound_uri_index"
                }
                2 -> {
                    soundUriPref = "setting_notification_my_business_sound_uri"
                    soundIndexPref = "setting_notification_my_business_sound_uri_index"
                }
                else -> {return}
            }
            //reset default sound uri and index
            PreferenceHelper.getInstance(mContext).putString(soundUriPref, defaultSoundUri.toString())
            // The stored index is cleared so it no longer points at the sound that was replaced.
            PreferenceHelper.getInstance(mContext).putString(soundIndexPref, "")
            //update the channel to a default sound
            NotificationChannels.updateChannelRingtone(mContext, getChannelId2(), getChannelName(), defaultSoundUri, notificationTypeIndex)
        }
    }

    //create notifications channels
    companion object {
        /**
         * Returns null when notification channels are unsupported, so callers must handle a
         * missing channel.
         */
        @TargetApi(Build.VERSION_CODES.O)
        fun createChannel(notificationManager: NotificationManager, channelId: String, channelName: String,
                           importance: Int): NotificationChannel? {
            var notificationChannel: NotificationChannel? = null
            if (NotificationChannelUtil.supportsNotificationChannels()) {

                //reuse the channel if it was already created
                notificationChannel = notificationManager.getNotificationChannel(channelId)
                // An existing channel is returned after its badge flag is reapplied; its name and
                // importance are not updated.
                if(notificationChannel != null) {
                    //ensure that priority notifications appear as notification icon badges
                    notificationChannel.setShowBadge(NotificationChannels.isPriorityChannelId(channelId))
                    return notificationChannel
                }

                notificationChannel = NotificationApi.createChannel(channelId, channelName, importance)
                //ensure that priority notifications appear as notification icon badges
                notificationChannel.setShowBadge(NotificationChannels.isPriorityChannelId(channelId))
            }
            // A newly created channel is returned but not registered with the manager here.
            return notificationChannel
        }
    }
}
