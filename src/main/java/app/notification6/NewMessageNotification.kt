/*
 * Builds and posts a new-message notification for one conversation thread. Callers set message,
 * conversation and title, then call showNotification. That call derives the text, content intent,
 * sound and vibration from those fields and shared preferences. It also records the thread id in
 * the process-wide notificationIds set, which NewMessageDismissedReceiver clears when the
 * notification is dismissed. showNotification gives up silently when message has no threadId.
 */
package app.notification6

import com.dormeren.smartms.R

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import android.media.RingtoneManager
import android.net.Uri
import android.provider.Settings
import android.util.Pair
import app.config7.AppConfig
import app.coroutines2.NotificationHelper
import app.notification3.NotificationChannels
import app.notification4.createConversationIntent
import app.notification4.getContentToDisplayTopText
import app.util.StringUtils
import app.util.UiHelpers
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWServiceMessage
import preferences.PreferenceHelper

class NewMessageNotification(private val context: Context) : NotificationHelper(context) {
    /**
     * A STWServiceMessage gets different text formatting, and only a STWMGMMessage adds its uuid
     * to the extras.
     */
    var message: STWBaseMessage? = null

    var conversation: STWConversation? = null
    var tag: String? = null
    /**
     * Used as the content title as given; null means no title.
     */
    var title: String? = null

    override fun getChannelName(): String {
        return context.getString(R.string.notification_channel_message_name)
    }

    override fun getChannelId2(): String {
        // The base id goes through NotificationChannels.getVersionedChannelId, so this channel id
        // can differ from the plain string used by DeleteMessageNotification.
        return NotificationChannels.getVersionedChannelId("MESSAGE_NOTIFICATION_CHANNEL_ID")
    }

    /**
     * Returns null unless both message and conversation are set; otherwise delegates to
     * getContentToDisplayTopText, passing whether the message is a service message.
     */
    fun getContentText(isConversation: Boolean): String? {

        return if (message == null || conversation == null) null else getContentToDisplayTopText(context, message!!, conversation!!, isConversation, message is STWServiceMessage)

    }

    /**
     * Opens the thread's conversation, with the thread id as request code so each thread keeps its
     * own PendingIntent and FLAG_UPDATE_CURRENT refreshes it on repost. The result is null without
     * a threadId, which stops showNotification.
     */
    fun getContentIntent(): PendingIntent? {
        val contentIntent = createConversationIntent(context, message?.threadId)
        val intentCode = message?.threadId?.toInt()
        return intentCode?.let { PendingIntent.getActivity(context, it, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE) }
    }

    /**
     * Follows the same rules as DeleteMessageNotification.shouldVibrate. Example: silence off and
     * vibration unset gives AppConfig.enableSmsFallback.
     */
    fun shouldVibrate(): Boolean {
        if (PreferenceHelper.getPreferences(context).getBoolean("setting_notification_silence_message_group", false)) {
            // conversation type 2 is a group conversation
            if (conversation?.conversationType != 2) return false
        }
        return PreferenceHelper.getPreferences(context).getBoolean("setting_notification_vibration", AppConfig.enableSmsFallback)
    }



    /**
     * Follows the same selection as DeleteMessageNotification.getSoundUri. Example: for a type 2
     * conversation the stored URI wins even when the index is empty.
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
                    val sound = RingtoneManager.getRingtone(/* context = */ context, /* uri = */ Uri.parse(notificationSoundUri))
                    if (sound != null) {
                        soundUri = Uri.parse(notificationSoundUri)
                    }
                }
            }
        }
        STWLoggerHelper.LOGGER.d(Pair.create("NewMessageNotificationKt", "configSound"), "NOTIFICATION", " [ isSilenceMessageGroupNotificationEnable $isSilenceMessageGroupNotificationEnable ]-[" +
                " isConversationGroup $isConversationGroup " +
                "]-[ muteIndex $muteIndex ]-[ notificationSoundUriId $notificationSoundUriId ]-[ soundUri(Default) $soundUri " +
                "]-[ notificationSoundUri $notificationSoundUri ]-[ RETURN $soundUri ]")
        return soundUri
    }

    /**
     * Posts the notification under tag "NEW_MESSAGE" and the thread id, with a dismiss broadcast
     * that NewMessageDismissedReceiver handles; nothing is posted without a content intent.
     */
    fun showNotification() {
        // The content intent is checked first; both it and id need a non-null threadId.
        val contentIntent = getContentIntent() ?: return
        val id = message?.threadId ?: return
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        NotificationHelper.createChannel(notificationManager, getChannelId2(), getChannelName(), NotificationManager.IMPORTANCE_HIGH)
            ?.let { notificationManager.createNotificationChannel(it) }
        // The extra carries the id as a decimal string, which the receiver turns back into an Int.
        val dismissIntent = Intent("NEW_MESSAGE_ACTION$id").putExtra("notification_data", id.toString())
        // One receiver an action: a new message of the same thread replaces the earlier receiver.
        UiHelpers.registerSingleDismissReceiver(context, "NEW_MESSAGE_ACTION$id", NewMessageDismissedReceiver())
        // The delete intent always uses request code 0 and is told apart only by its per-thread
        // action. The message UUID extra is null for anything but a STWMGMMessage.
        val builder = NotificationCompat.Builder(context, getChannelId2())
            .setSmallIcon(R.drawable.ic_logo)
            .setContentTitle(title)
            .setContentText(getContentText(false))
            .setContentIntent(contentIntent)
            .setDeleteIntent(PendingIntent.getBroadcast(context, 0, dismissIntent, PendingIntent.FLAG_IMMUTABLE))
            .setAutoCancel(true)
            .setSound(getSoundUri())
            .addExtras(android.os.Bundle().apply { putString(com.dormeren.smartms.lib.core.service.MessageNotificationService.EXTRA_MESSAGE_UUID, (message as? com.dormeren.smartms.lib.core.api_ktx.messages.model.STWMGMMessage)?.uuid) })
        if (shouldVibrate()) builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE)
        // Recorded before posting, so the set holds the id even if posting then fails.
        notificationIds.add(id)
        // Reposting for the same thread replaces the visible notification, because tag and id
        // match.
        notifySafely(notificationManager, "NEW_MESSAGE", id, builder.build())
    }

    companion object {
        /**
         * Shared by all instances for the life of the process; being a set, it holds a thread once
         * however often that thread posts.
         */
        val notificationIds = HashSet<Int>()
    }

}
