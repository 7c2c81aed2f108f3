/*
 * Builds the text, intents and show/hide decisions for new-message notifications, and cancels
 * notifications that are already posted. getContentToDisplayTopText picks one line of text from
 * the message kind, its attachment type, the unread count and the privacy settings. It calls
 * getSender for the name. isNewMessageValidToShow filters out messages the user is already looking
 * at, and calls cancelNotification with the thread id as the notification id. showPopup and
 * createPopupIntent open the popup activity for one message. createConversationIntent builds the
 * intent that opens a conversation through NotificationActivity.
 */
package app.notification4

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.util.Pair
import app.config7.AppConfig
import app.util.CommonUtil
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWLocationAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWEmergencyOnOffMessage
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWMGMMessage
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWServiceMessage
import com.dormeren.smartms.messaging.activity.MessageActivity
import com.dormeren.smartms.messaging.util.MessageUtil
import com.dormeren.smartms.ui.activity.NotificationActivity
import com.dormeren.smartms.ui.activity.NotificationMessagePopupActivity
import app.pagetab.BadgeManager
import preferences.PreferenceHelper

/**
 * Removes a posted notification. The id and tag together identify it, so the caller must pass the
 * same pair that was used to post it; a null tag matches a notification posted without a tag.
 */
fun cancelNotification(context: Context, notificationId: Int, notificationTag: String?) {
    STWLoggerHelper.LOGGER.d(
        Pair.create("NotificationMessageUtilKT", "cancelNotification"),
        "NOTIFICATION",
        "cancel Notification $notificationId , notification tag = $notificationTag"
    )
    val systemService = context.getSystemService(Context.NOTIFICATION_SERVICE)
    (systemService as NotificationManager).cancel(notificationTag, notificationId)
}

/**
 * Returns the first line of a notification, or null when there is nothing to show. baseMessage
 * must be an STWServiceMessage when isServiceMessageAction is true, and an STWMGMMessage
 * otherwise, or the casts below throw ClassCastException.
 */
fun getContentToDisplayTopText(
    context: Context,
    baseMessage: STWBaseMessage,
    conversation: STWConversation,
    sameNotification: Boolean,
    isServiceMessageAction: Boolean
): String? {

    STWLoggerHelper.LOGGER.d(
        Pair.create("NotificationMessageUtilKT", "getContentToDisplayTopText"),
        "NOTIFICATION",
        "sameNotification $sameNotification isServiceMessageAction $isServiceMessageAction"
    )
    val conversationName = conversation.conversationName
    val sender = getSender(baseMessage)
    if (isServiceMessageAction) {
        val action = (baseMessage as STWServiceMessage).action
        // 24: added to a conversation
        return if (action != null && action == 24L) {
            context.getString(
                R.string.notification_new_conversation,
                sender, conversationName
            )
        } else {
            null
        }
    } else {
        val stwMgmMessage = baseMessage as STWMGMMessage
        val attachment = stwMgmMessage.attachment
        // When the notification is being updated and the conversation has more than one unread
        // message, all of this is skipped and a count is shown instead (see the else branch
        // below).
        if (!sameNotification || conversation.unreadCount <= 1) {
            // An attachment takes this path when the body is null or empty, or when its type is 1
            // or 2 even if there is body text. For example, type 3 with body "hi" falls through to
            // the text path, but type 3 with an empty body returns the photo string.
            if (attachment != null && stwMgmMessage.body == null || attachment != null && stwMgmMessage.body!!.length == 0
                || attachment != null && attachment.type == 1 || attachment != null && attachment.type == 2
            ) {
                val type = conversation.conversationType
                STWLoggerHelper.LOGGER.d(
                    Pair.create(
                        "NotificationMessageUtilKT",
                        "getContentToDisplayTopText"
                    ), "NOTIFICATION",
                    "type $type"
                )
                // This local string shadows the conversation parameter inside this block. It holds
                // the group label for type 2 conversations and an empty string for all others, and
                // it is passed to every attachment format string.
                val conversation = if (type == 2)
                    String.format(
                        context.getString(R.string.general_message_recipient_group),
                        conversationName
                    )
                else
                    ""
                if (attachment != null) {
                    if (attachment.type == 1) {
                        return String.format(
                            context.getString(R.string.notification_incoming_voice_message),
                            conversation
                        )
                    } else if (attachment.type == 3) {
                        return String.format(
                            context.getString(R.string.notification_incoming_photo_message),
                            conversation
                        )
                    } else if (attachment.type == 2) {
                        return String.format(
                            context.getString(R.string.notification_incoming_call_message),
                            conversation
                        )
                    } else if (attachment.type == 4) {
                        val stwLocationAttachment = attachment as STWLocationAttachment
                        // A null list, or one with at most one location, uses the single-location
                        // string; two or more locations use the multiple-location string.
                        if (stwLocationAttachment.locationsList == null || stwLocationAttachment.locationsList!!.size <= 1) {
                            return String.format(
                                context.getString(R.string.notification_incoming_geoloc_message),
                                conversation
                            )
                        }
                        return String.format(
                            context.getString(R.string.notification_incoming_multiple_geoloc_message),
                            conversation
                        )
                    } else if (attachment.type == 7) {
                        return String.format(
                            context.getString(R.string.notification_incoming_animatedgeoloc_message),
                            conversation
                        )
                    } else if (attachment.type == 5) {
                        return String.format(
                            context.getString(R.string.notification_incoming_pickvoice_message),
                            conversation
                        )
                    } else if (attachment.type == 9) {
                        return String.format(
                            context.getString(R.string.notification_incoming_text_to_speech_message),
                            conversation
                        )
                    } else if (attachment.type == 10) {
                        return String.format(
                            context.getString(R.string.notification_incoming_text_to_speech_audiofile_message),
                            conversation
                        )
                    } else if (attachment.type == 12) {
                        return String.format(
                            context.getString(R.string.notification_incoming_open_i_q_r_message),
                            conversation
                        )
                    } else if (attachment.type == 15) {
                        return String.format(
                            context.getString(R.string.notification_incoming_attachment_15_message),
                            conversation
                        )
                    } else if (attachment.type == 16) {
                        return String.format(
                            context.getString(R.string.notification_incoming_attachment_16_message),
                            conversation
                        )
                    } else if (attachment.type == 17) {
                        return String.format(
                            context.getString(R.string.notification_incoming_attachment_17_message),
                            conversation
                        )
                    }
                }
                // Other attachment types get no top text
                return null
            }
            // Reads the user's choice to hide message text. When the key has never been stored,
            // AppConfig.enableSpamFilter is used as the default.
            val prefs = PreferenceHelper.getPreferences(context)
            val notDisplaytext = prefs.getBoolean(
                "setting_notification_message_text_not_display",
                AppConfig.enableSpamFilter
            )
            STWLoggerHelper.LOGGER.d(
                Pair.create(
                    "NotificationMessageUtilKT",
                    "getContentToDisplayTopText"
                ),
                "NOTIFICATION",
                "conversation " + conversation.conversationId + " notDisplaytext " + notDisplaytext
            )
            //Do not display notification body text for security reason , if device has a notification lock screen
            return if (!notDisplaytext && Settings.Secure.getInt(
                    context.contentResolver,
                    "lock_screen_allow_private_notifications", -1
                ) != 0
            ) {
                // Only this branch exposes the message body. Both branches below use the generic
                // incoming-message string, with the group label for type 2 conversations and an
                // empty string otherwise.
                MessageUtil.getLocalizedBody(context, stwMgmMessage)
            } else {
                if (conversation.conversationType == 2) {
                    String.format(
                        context.resources.getString(R.string.notification_incoming_message),
                        String.format(
                            context.resources.getString(R.string.general_message_recipient_group),
                            conversation.conversationName
                        )
                    )
                } else {
                    String.format(
                        context.resources.getString(R.string.notification_incoming_message),
                        ""
                    )
                }
            }
        } else {
            // Example: an updated notification with unreadCount 5 produces "5 " followed by the
            // unread-messages string.
            return conversation.unreadCount
                .toString() + " " + context.getString(R.string.notification_unread_messeges)
        }
    }
}

/**
 * The popup activity receives only the message id, narrowed from its original type with toInt().
 * When messageId is null the Bundle is left empty.
 */
fun createPopupIntent(context: Context, baseMessage: STWBaseMessage): Intent {
    val intent = Intent(context, NotificationMessagePopupActivity::class.java)
    val extras = Bundle()
    baseMessage.messageId?.let {
        extras.putInt(
            "data_base_message_notification",
            it.toInt()
        )
    }
    intent.putExtras(extras)
    return intent
}

/**
 * Opens the new-message popup when the popup setting allows it now: 0 never, 1 always, 2 only
 * while the screen is off, 3 only while it is on.
 */
fun showPopup(context: Context, baseMessage: STWBaseMessage) {
    val popupSetting = PreferenceHelper.getPreferences(context).getInt("setting_popup_notification", AppConfig.pollInterval)
    // isInteractive is treated as "screen on" for settings 2 and 3.
    val screenOn = (context.getSystemService(Context.POWER_SERVICE) as PowerManager).isInteractive
    val show = when (popupSetting) {
        1 -> true
        2 -> !screenOn
        3 -> screenOn
        else -> false
    }
    if (show) {
        // FLAG_ACTIVITY_NEW_TASK is needed because context may not be an Activity, for example
        // when this is called from a service or receiver.
        context.startActivity(createPopupIntent(context, baseMessage).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}

/**
 * Returns the display name of the owner, sender or alerter, depending on the message subclass. It
 * starts as an empty string, which is returned when the person or the display name is null and for
 * any other subclass.
 */
fun getSender(baseMessage: STWBaseMessage): String? {
    var sender: String? = ""
    if (baseMessage is STWServiceMessage) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("NotificationMessageUtilKT", "getSender"),
            "NOTIFICATION",
            "base message is STWServiceMessage"
        )
        baseMessage.owner?.displayName?.let {
            // An empty display name falls back to the phone number, which may itself be null, so
            // the result can be null.
            sender = if (it.isNotEmpty()) it else baseMessage.ownerPhoneNumber
        }
    } else if (baseMessage is STWMGMMessage) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("NotificationMessageUtilKT", "getSender"),
            "NOTIFICATION",
            "base message is STWMGMMessage"
        )
        baseMessage.sender?.displayName?.let {
            sender = if (it.isNotEmpty()) it else baseMessage.senderPhoneNumber
        }
    } else if (baseMessage is STWEmergencyOnOffMessage) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("NotificationMessageUtilKT", "getSender"),
            "NOTIFICATION",
            "base message is STWEmergencyOnOffMessage"
        )
        baseMessage.alerter?.displayName?.let {
            // Emergency messages have no phone-number fallback, so an empty name leaves the empty
            // string.
            if (it.isNotEmpty()) sender = it
        }
    }
    return sender
}


/**
 * Returns false when the notification should be suppressed. When it returns false because the user
 * is already viewing messages, it also cancels any notification posted under this thread id and
 * the given tag.
 */
fun isNewMessageValidToShow(
    context: Context,
    baseMessage: STWBaseMessage,
    notificationTag: String?
): Boolean {
    //Service messages are only displayed when they add you to a conversation (action 24)
    if (baseMessage is STWServiceMessage && (baseMessage as STWServiceMessage).action != 24L) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("NotificationMessageUtilKT", "isNewMessageValidToShow"),
            "NOTIFICATION",
            "Don't display notification when current message is Service message and avent != add me to ocnversation"
        )
        return false
    }

    // BadgeManager's current entry describes what the UI is showing. Type 3 with key
    // "internal_threads" is taken as the messages list being on screen.
    val activeCallInfo = BadgeManager.getInstance().current
    //Incoming message and messages fragment is displayed
    if (activeCallInfo != null && activeCallInfo.type == 3
        && "internal_threads" == activeCallInfo.key
    ) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("NotificationMessageUtilKT", "isNewMessageValidToShow"),
            "NOTIFICATION",
            "Don't display notification : current fragment is message fragment"
        )
        // The thread id doubles as the notification id, so this removes the thread's existing
        // notification as well as suppressing the new one.
        baseMessage.threadId?.let { cancelNotification(context, it.toInt(), notificationTag) }
        return false
    }
    //Incoming message and message is opened
    val threadId = baseMessage.threadId

    val userIsInteractingWithApp = CommonUtil.isUserInteractingWithApp(context)
    // Throws NullPointerException if MainApplication.instance has not been set, so this must run
    // after the application object exists.
    val currentActivity = MainApplication.instance!!.currentActivity

    //Do not display notification if the current activity is Message Activity
    if (userIsInteractingWithApp && currentActivity != null
        && currentActivity.javaClass == MessageActivity::class.java && activeCallInfo?.key == threadId.toString() && !CommonUtil.isDeviceLocked(
            context
        )
    ) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("NotificationMessageUtilKT", "isNewMessageValidToShow"),
            "NOTIFICATION",
            "Don't display notification : current page is message activity"
        )
        threadId?.let { cancelNotification(context, it.toInt(), notificationTag) }
        return false
    }
    return true
}

/**
 * Builds the intent that NotificationActivity receives to open a conversation. It always passes
 * need_back_to_main_activity as true, and passes conversation_id only when one is given.
 */
fun createConversationIntent(context: Context, conversationId: Int?): Intent {
    STWLoggerHelper.LOGGER.i(
        Pair.create("NotificationMessageUtilKT", "openConversationFromNotification"),
        "NOTIFICATION",
        "Config intent New Message Notification"
    )
    val intent = Intent(context, NotificationActivity::class.java)
    val data = Bundle()
    // activity_type is put straight on the intent and the rest through a Bundle; putExtras merges
    // both into the same extras.
    intent.putExtra("activity_type", 18)
    if (conversationId != null) {
        data.putInt("conversation_id", conversationId)
    }
    data.putBoolean("need_back_to_main_activity", true)
    intent.putExtras(data)
    // A unique action string makes each intent differ under Intent.filterEquals. That keeps
    // PendingIntents built from it from matching one another and reusing old extras.
    intent.action = System.currentTimeMillis().toString()
    return intent
}
