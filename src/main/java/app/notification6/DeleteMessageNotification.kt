/*
 * Builds and posts a "message deleted" notice for one conversation thread. The caller sets message
 * and conversation, then calls showNotification. That call registers the channel, attaches a
 * one-shot DeleteMessageDismissedReceiver to a per-thread action, and posts. Sound and vibration
 * come from shared preferences through getSoundUri and shouldVibrate, both of which read
 * conversation, so conversation must be set before posting.
 */
package app.notification6

import com.dormeren.smartms.R

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import app.notification4.createConversationIntent
import android.media.RingtoneManager
import android.net.Uri
import android.provider.Settings
import android.util.Pair
import app.config7.AppConfig
import app.coroutines2.NotificationHelper
import app.util.StringUtils
import app.util.UiHelpers
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import preferences.PreferenceHelper

class DeleteMessageNotification(private val context: Context) : NotificationHelper(context) {
    /**
     * Must carry a threadId; without it showNotification returns before posting anything.
     */
    var message: STWBaseMessage? = null
    /**
     * Supplies the title and the conversationType that steers sound and vibration; when null, no
     * title is set and the conversation counts as not type 2.
     */
    var conversation: STWConversation? = null

    override fun getChannelName(): String {
        return context.getString(R.string.notification_channel_delete_message_name)
    }

    override fun getChannelId2(): String {
        return "MESSAGE_NOTIFICATION_CHANNEL_ID"
    }

    /**
     * Vibration is off when the silence setting is on and the conversation is not type 2,
     * including when conversation is null; otherwise the vibration preference decides, defaulting
     * to AppConfig.enableSmsFallback. Example: silence on, type 1 gives false.
     */
    fun shouldVibrate(): Boolean {
        if (PreferenceHelper.getPreferences(context).getBoolean("setting_notification_silence_message_group", false)) {
            // conversation type 2 is a group conversation
            if (conversation?.conversationType != 2) return false
        }
        return PreferenceHelper.getPreferences(context).getBoolean("setting_notification_vibration", AppConfig.enableSmsFallback)
    }



    /**
     * Starts from the system default sound and switches to the stored URI, which itself defaults
     * to that default, in three cases: the conversation is type 2; the stored index equals the
     * mute index; or the index is non-empty and RingtoneManager resolves the stored URI. An empty
     * index keeps the default. The silence flag is only logged.
     */
    fun getSoundUri(): Uri? {

        val isSilenceMessageGroupNotificationEnable = PreferenceHelper.getPreferences(context).getBoolean("setting_notification_silence_message_group", false)
        val isConversationGroup = conversation?.conversationType == 2

        val muteIndex = context.resources.getString(R.string.reception_sound_mute_index)
        val notificationSoundUriId = PreferenceHelper.getPreferences(context).getString("setting_notification_sound_uri_index", "")
        var soundUri = Settings.System.DEFAULT_NOTIFICATION_URI
        val notificationSoundUri = PreferenceHelper.getPreferences(context).getString("setting_notification_sound_uri", soundUri.toString())
        if (isConversationGroup) {
            soundUri = Uri.parse(notificationSoundUri)
        } else {
            if (!StringUtils.isNullOrEmpty(notificationSoundUriId)) {
                if (notificationSoundUriId == muteIndex) {
                    soundUri = Uri.parse(notificationSoundUri)
                } else {
                    val sound = RingtoneManager.getRingtone(context, Uri.parse(notificationSoundUri))
                    if (sound != null) {
                        soundUri = Uri.parse(notificationSoundUri)
                    }
                }
            }
        }
        STWLoggerHelper.LOGGER.d(Pair.create("DeleteMessageNotificationKt", "configSound"), "NOTIFICATION", " [ isSilenceMessageGroupNotificationEnable $isSilenceMessageGroupNotificationEnable ]-[" +
                " isConversationGroup $isConversationGroup " +
                "]-[ muteIndex $muteIndex ]-[ notificationSoundUriId $notificationSoundUriId ]-[ soundUri(Default) $soundUri " +
                "]-[ notificationSoundUri $notificationSoundUri ]-[ RETURN $soundUri ]")
        return soundUri
    }

    /**
     * Posts "message deleted" for the conversation under tag "DELETE_MESSAGE" and the thread id;
     * its dismiss broadcast reaches DeleteMessageDismissedReceiver.
     */
    fun showNotification() {
        // threadId serves as the notification id and as the content intent's request code.
        val id = message?.threadId ?: return
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        NotificationHelper.createChannel(notificationManager, getChannelId2(), getChannelName(), NotificationManager.IMPORTANCE_HIGH)
            ?.let { notificationManager.createNotificationChannel(it) }
        // The id in the action gives each thread its own broadcast and receiver.
        val action = "DELETE_NEW_MESSAGE_ACTION$id"
        UiHelpers.registerSingleDismissReceiver(context, action, DeleteMessageDismissedReceiver())
        // The delete intent always uses request code 0 but differs by action, so intents for
        // different threads stay apart.
        val builder = NotificationCompat.Builder(context, getChannelId2())
            .setSmallIcon(R.drawable.ic_logo)
            .setContentTitle(conversation?.conversationName)
            .setContentText(context.getString(R.string.message_deleted))
            .setContentIntent(PendingIntent.getActivity(context, id, createConversationIntent(context, id),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
            .setDeleteIntent(PendingIntent.getBroadcast(context, 0,
                Intent(action).putExtra("notification_data", id.toString()), PendingIntent.FLAG_IMMUTABLE))
            .setAutoCancel(true)
            .setSound(getSoundUri())
        if (shouldVibrate()) builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE)
        // Tag plus id identify the notice, so it replaces an earlier delete notice for the thread
        // but sits beside a NEW_MESSAGE one with the same id.
        notifySafely(notificationManager, "DELETE_MESSAGE", id, builder.build())
    }
}
