/*
 * Builds the content of a new-message notification from one message and its conversation,
 * supplying channel, text, sound, vibration and tap intent to the BaseNotification it extends. The
 * text and conversation id come from the message and conversation passed in. Sound and vibration
 * are read from shared preferences on each call. Tapping opens NotificationActivity on that
 * conversation. A nested receiver handles a dismiss broadcast by cancelling the tagged
 * notification and removing its id from a set shared by every instance.
 */
package com.dormeren.smartms.notification.messaging

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Pair

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWServiceMessage
import com.dormeren.smartms.ui.activity.NotificationActivity
import com.teamontherun.R

import k9.NotificationChannelHelper

import app.notification3.BaseNotification
import com.dormeren.smartms.notification.NotificationMessageUtil
import app.notification4.getContentToDisplayTopText

import oi.NotificationDefaults
import app.voip4.PreferencesHelper

import tl.SdkUtils

@Suppress("LongMethod")
class NewMessageNotificationKt(context: Context, message: STWBaseMessage?, conversation: STWConversation?) : BaseNotification(context) {

    var message: STWBaseMessage? = message
    var conversation: STWConversation? = conversation

    /**
     * Computed once from the constructor message, so assigning a new message later leaves this key
     * unchanged.
     */
    var channelKey: String? = NotificationMessageUtil.getChannelKey(message)

    override fun getChannelName(): String {
        return mContext.getString(R.string.notification_channel_name_message)
    }

    override fun getMessageChannelId(): String {
        return NotificationChannelHelper.getChannelId("MESSAGE_NOTIFICATION_CHANNEL_ID")
    }

    override fun getMessageText(isPush: Boolean): String? {
        // The mutable properties are copied to locals so the null checks smart-cast; null is
        // returned unless both are set, and the last argument tells the text helper whether the
        // message is a service message.
        val message = this.message
        val conversation = this.conversation
        if (message != null && conversation != null) {
            return getContentToDisplayTopText(mContext, message, conversation, isPush, message is STWServiceMessage)
        }
        return null
    }

    /**
     * Produces the same text as getMessageText, from the same arguments.
     */
    override fun getSummaryText(isPush: Boolean): String? {
        val message = this.message
        val conversation = this.conversation
        if (message != null && conversation != null) {
            return getContentToDisplayTopText(mContext, message, conversation, isPush, message is STWServiceMessage)
        }
        return null
    }

    override fun getConversationId(): Int? = message?.threadId

    override fun getSoundUri(): Uri {

        val preferences = PreferencesHelper.getPreferences(mContext)
        val isSilenceMessageGroupNotificationEnable = preferences.getBoolean("setting_notification_silence_message_group", false)
        // Conversation type 2 is the case treated as a group here.
        val isConversationGroup = conversation?.conversationType == 2

        val muteIndex = mContext.resources.getString(R.string.setting_notification_mute_index)
        val notificationSoundUriId = PreferencesHelper.getPreferences(mContext).getString("setting_notification_sound_uri_index", "")
        var soundUri = Settings.System.DEFAULT_NOTIFICATION_URI
        // If nothing is stored, this falls back to the system default notification URI as a
        // string.
        val notificationSoundUri = PreferencesHelper.getPreferences(mContext).getString("setting_notification_sound_uri", soundUri.toString())
        // Group conversations always use the stored URI. Others use it only when a sound index is
        // saved and that index is the mute index or the URI resolves to a ringtone; otherwise the
        // system default stays. Example: an empty index on a non-group conversation returns
        // DEFAULT_NOTIFICATION_URI.
        if (isConversationGroup) {
            soundUri = Uri.parse(notificationSoundUri)
        } else if (!notificationSoundUriId.isNullOrEmpty()) {
            when {
                notificationSoundUriId == muteIndex -> soundUri = Uri.parse(notificationSoundUri)
                RingtoneManager.getRingtone(mContext, Uri.parse(notificationSoundUri)) != null -> soundUri = Uri.parse(notificationSoundUri)
            }
        }
        STWLoggerHelper.LOGGER.d(Pair("NewMessageNotificationKt", "configSound"), "NOTIFICATION", " [ isSilenceMessageGroupNotificationEnable $isSilenceMessageGroupNotificationEnable ]-[ isConversationGroup $isConversationGroup ]-[ muteIndex $muteIndex ]-[ notificationSoundUriId $notificationSoundUriId ]-[ soundUri(Default) $soundUri ]-[ notificationSoundUri $notificationSoundUri ]-[ RETURN $soundUri ]")
        return soundUri
    }

    override fun shouldVibrate(): Boolean {
        var value = PreferencesHelper.getPreferences(mContext).getBoolean("setting_notification_silence_message_group", false)
        val isConversationGroup = (conversation?.conversationType == 2)
        // With the silence setting on, a non-group conversation never vibrates. Any other case,
        // such as silence on for type 2, uses the vibration setting, which defaults to
        // NotificationDefaults.DEFAULT_VIBRATION.
        if (value && !isConversationGroup) {
            value = false
        } else {
            value = PreferencesHelper.getPreferences(mContext).getBoolean("setting_notification_vibration", NotificationDefaults.DEFAULT_VIBRATION)
        }
        return value
    }

    override fun createContentIntent(): PendingIntent? {

        STWLoggerHelper.LOGGER.i(Pair("NotificationMessageUtilKT", "openConversationFromNotification"), "NOTIFICATION", "Config intent New Message Notification")
        val intent = Intent(mContext, NotificationActivity::class.java)
        val extras = Bundle()
        intent.putExtra("activity_type", 18)
        getConversationId()?.let { extras.putInt("conversation_id", it) }
        extras.putBoolean("need_back_to_main_activity", true)
        intent.putExtras(extras)
        // A timestamp action makes each Intent differ under Intent.filterEquals, so a new
        // PendingIntent is created instead of matching an earlier one for the same conversation.
        intent.action = "${System.currentTimeMillis()}"
        // The conversation id doubles as the request code; with no thread id, no PendingIntent is
        // built and null is returned.
        return getConversationId()?.let {
            PendingIntent.getActivity(
                mContext, it, intent,
                if (SdkUtils.isApiLevelAtLeast(Build.VERSION_CODES.M)) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                else PendingIntent.FLAG_UPDATE_CURRENT
            )
        }

    }


    class NotificationDismissedReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // The receiver unregisters itself on every path, so each registration handles at most
            // one broadcast.
            if (intent == null) {
                context.unregisterReceiver(this)
                return
            }

            if (intent.action?.contains("NEW_MESSAGE_ACTION") == true) {
                val data = intent.getStringExtra("notification_data")
                STWLoggerHelper.LOGGER.d(Pair("NewMessageNotificationKt", "NotificationDismissedReceiver"), "NOTIFICATION", "data = $data")
                // The extra carries the notification id as a decimal string. It is removed from
                // the shared set, and the notification tagged NEW_MESSAGE with that id is
                // cancelled.
                data?.let {
                    activeNotificationIds.remove(data.toInt())
                    val notificationId = data.toInt()
                    STWLoggerHelper.LOGGER.d(Pair("NotificationMessageUtilKT", "cancelNotification"), "NOTIFICATION", "cancel Notification $notificationId , notification tag = NEW_MESSAGE")
                    val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    notificationManager.cancel("NEW_MESSAGE", notificationId)
                }
            }
            context.unregisterReceiver(this)
        }
    }

    companion object {
        /**
         * One set per process, shared by all instances; the dismiss receiver removes ids from it.
         */
        val activeNotificationIds = HashSet<Int>()
    }
}
