/*
 * Turns messaging-library events into notifications, toasts, dialogs and call teardown, and
 * configures automatic message deletion from stored preferences. registerToMessagingEvents first
 * applies the auto-deletion setting, then subscribes to six event type strings and keeps the
 * returned Disposable, which unregisterToMessagingEvents disposes. onMessagingEvent picks a branch
 * by the event's type string. The new-message and delete-for-everyone branches fetch the message
 * and conversation inside the application coroutine scope, so they finish after the event callback
 * has returned. The deletion period array is indexed by an option position saved in preferences,
 * so its order must match those saved positions.
 */
package com.dormeren.smartms.messaging.service

import android.app.NotificationManager
import android.content.Context
import android.util.Pair
import android.widget.Toast
import app.notification3.MessageRequiresAckNotification
import app.config7.AppConfig
import app.dialog.DialogHelper
import app.notification.emergency.EmergencyNotification
import app.main.MainManager
import app.notification6.DeleteMessageNotification
import app.notification6.NewMessageNotification
import app.notification4.getSender
import app.notification4.showPopup
import app.notification4.cancelNotification
import preferences.PreferenceHelper
import app.util.CommonUtil
import app.util.RecipientUtil
import app.util.StringUtils
import app.call.notification.VoipNotificationManager
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.events.Disposable
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import com.dormeren.smartms.lib.core.api_ktx.messages.events.ConversationRecipientUpdated
import com.dormeren.smartms.lib.core.api_ktx.messages.events.MessageReceived
import com.dormeren.smartms.lib.core.api_ktx.messages.events.MessageSentStatusDeliveryUpdated
import com.dormeren.smartms.lib.core.api_ktx.messages.events.MessageUpdated
import com.dormeren.smartms.lib.core.api_ktx.messages.events.MessagingSettingsChanged
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWEmergencyMgmMessage
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWMGMMessage
import com.dormeren.smartms.messaging.usecase.MessageUseCase
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object MessagingMainManager {

    const val CLASS_NAME = "MessagingMainManager"
    /**
     * Auto-deletion delays in milliseconds, 14 entries at indexes 0 to 13; a month is counted as
     * 30 days, so index 4 gives 86,400,000 ms and index 13 gives 6 × 2,592,000,000 =
     * 15,552,000,000 ms.
     */
    private val MESSAGE_AUTO_DELETION_PERIOD_LIST: Array<Long>

    /**
     * Handle returned by STWMessagesApi.subscribeFor; it is null until registerToMessagingEvents
     * runs.
     */
    private var disposableMessaging: Disposable? = null

    init {
        // The saved option position selects an entry by index, so reordering or inserting entries
        // changes which delay an existing saved position maps to.
        MESSAGE_AUTO_DELETION_PERIOD_LIST = arrayOf(
            TimeUnit.HOURS.toMillis(2),
            TimeUnit.HOURS.toMillis(4),
            TimeUnit.HOURS.toMillis(8),
            TimeUnit.HOURS.toMillis(12),
            TimeUnit.DAYS.toMillis(1),
            TimeUnit.DAYS.toMillis(3),
            TimeUnit.DAYS.toMillis(7),
            TimeUnit.DAYS.toMillis(14),
            TimeUnit.DAYS.toMillis(30),
            TimeUnit.DAYS.toMillis(30) * 2, // 2 months
            TimeUnit.DAYS.toMillis(30) * 3, // 3 months
            TimeUnit.DAYS.toMillis(30) * 4, // 4 months
            TimeUnit.DAYS.toMillis(30) * 5, // 5 months
            TimeUnit.DAYS.toMillis(30) * 6, // 6 months
        )
    }

    /**
     * Each branch casts the event to the subclass that matches its type string, so each type
     * string must always arrive with that subclass; type strings with no branch are ignored.
     */
    private fun onMessagingEvent(event: STWEvent) {
        when (event.type) {
            "message.received" -> {
                val conversationId = (event as MessageReceived).conversationId
                val messageId = event.messageId
                val initiatorNumber = event.initiatorNumber
                val noNotification = event.noNotification

                // Messages with no initiator number, or flagged noNotification, never produce a
                // notification.
                if (StringUtils.isNullOrEmpty(initiatorNumber))
                    return

                if (noNotification) {
                    return
                }

                // Global new-message notification switch; AppConfig.enableMute supplies the value
                // when the preference has never been stored.
                val isEnableNewMessageNotification = PreferenceHelper.getPreferences(MainApplication.context)
                    .getBoolean("setting_notification_enable", AppConfig.enableMute)
                STWLoggerHelper.LOGGER.d(
                    Pair.create(CLASS_NAME, "MESSAGE_RECEIVED"),
                    "NOTIFICATION",
                    "isEnableNewMessageNotification : $isEnableNewMessageNotification"
                )
                if (!isEnableNewMessageNotification) {//disable notification
                    return
                }

                var stwBaseMessage: STWBaseMessage? = null
                var stwConversation: STWConversation? = null
                var isMuteUnMutedFeatureAllowed = false

                // The handler returns at once, and every later check runs asynchronously in the
                // application scope.
                MainApplication.mMainApplicationCoroutineScope.launch {

                    stwBaseMessage =
                        STWMessagesApi.getMessageByMessageId(MainApplication.context, messageId)

                    stwConversation =
                        STWMessagesApi.getConversationById(MainApplication.context, conversationId)

                    isMuteUnMutedFeatureAllowed =
                        STWMessagesApi.isMuteUnMuteConversationEnabled(MainApplication.context)

                    val conversation = stwConversation ?: run {
                        STWLoggerHelper.LOGGER.w(
                            Pair.create(CLASS_NAME, "MESSAGE_RECEIVED"),
                            "NOTIFICATION",
                            "stwConversation is null"
                        )
                        return@launch
                    }
                    // The conversation's muted flag suppresses the notification only while the
                    // mute feature is enabled; with the feature disabled, a muted conversation is
                    // still notified.
                    if (conversation.isMuted
                        && isMuteUnMutedFeatureAllowed
                    ) {
                        //don't show notification for muted conversation
                        return@launch
                    }
                    val baseMessage = stwBaseMessage ?: run {
                        STWLoggerHelper.LOGGER.w(
                            Pair.create(CLASS_NAME, "MESSAGE_RECEIVED"),
                            "NOTIFICATION",
                            "stwBaseMessage is null"
                        )
                        return@launch
                    }
                    // The casts assume type 1 is always an STWMGMMessage and type 3 is always an
                    // STWEmergencyMgmMessage. Example: a read type 1 message is skipped, while a
                    // type 4 message is notified whether or not it was read.
                    val messageType = baseMessage.messageType
                    // only unread type 1 messages, type 4 messages and unread type 3 (emergency) messages are notified
                    val isNotifiable =
                        ((messageType == 1 && !(baseMessage as STWMGMMessage).isRead)
                                || messageType == 4
                                || (messageType == 3 && !(baseMessage as STWEmergencyMgmMessage).isRead))
                    if (!isNotifiable) {
                        return@launch
                    }

                    // Every notifiable type other than 3 shows the new-message notification and
                    // popup and stops here.
                    if (3 != messageType) {
                        //Show notification
                        val newMessageNotification =
                            NewMessageNotification(MainApplication.context)
                        newMessageNotification.message = baseMessage
                        newMessageNotification.conversation = conversation
                        newMessageNotification.title =
                            getSender(baseMessage)
                        newMessageNotification.showNotification()

                        STWLoggerHelper.LOGGER.d(
                            Pair.create(CLASS_NAME, "MESSAGE_RECEIVED"),
                            "NOTIFICATION",
                            "showPopup , message = $baseMessage"
                        )
                        showPopup(MainApplication.context, baseMessage)
                        return@launch
                    }

                    // For type 3, the message is fetched again by its own id and the conversation
                    // by the message's threadId, instead of reusing the values above. If the id is
                    // null, nothing is shown; if either lookup returns null, the coroutine ends
                    // without a notification.
                    val emergencyNotification = baseMessage.messageId?.let { emergencyMessageId ->
                        val message = STWMessagesApi.getMessageByMessageId(
                            MainApplication.context,
                            emergencyMessageId.toInt()
                        ) ?: return@launch

                        val emergencyConversation = STWMessagesApi.getConversationById(
                            MainApplication.context,
                            message.threadId
                        ) ?: return@launch

                        EmergencyNotification(
                            MainApplication.context,
                            message,
                            emergencyConversation
                        )
                    }
                    emergencyNotification?.showNotification()
                }
            }
            "message.infected" -> {
                // A delivery failure is shown as a long toast only when a reason is present.
                val failReason = (event as MessageSentStatusDeliveryUpdated).failReason
                if (!StringUtils.isNullOrEmpty(failReason)) {
                    Toast.makeText(MainApplication.context, failReason, Toast.LENGTH_LONG)
                        .show()
                }
            }
            "message.deleted.for.everyone" -> {
                STWLoggerHelper.LOGGER.d(
                    Pair.create(CLASS_NAME, "registerToMessagingEvents"),
                    "SETTINGS",
                    "MESSAGE_DELETED_FOR_EVERYONE"
                )
                // The deletion handler is a suspend function, so it runs in the application
                // coroutine scope.
                MainApplication.mMainApplicationCoroutineScope.launch {
                    handleMessageDeletedForEveryone(event as MessageUpdated)
                }
            }
            "conversation.recipient.left" -> {
                // Only the first recipient number is checked; a non-null list must hold at least
                // one element. When that number is the current user, any active VoIP session on
                // this conversation is stopped.
                val conversationId = (event as ConversationRecipientUpdated).conversationId
                val initiatorNumberList = event.recipientNumbers
                if (initiatorNumberList != null && initiatorNumberList[0].isNotEmpty()) {
                    val initiatorNumber = initiatorNumberList[0]
                    if (RecipientUtil.isMe(MainApplication.context, initiatorNumber)) {
                        leaveActiveVoipIfExist(MainApplication.context, conversationId.toString())
                    }
                }
            }

            "settings.ack.allow.changed" -> {
                /*when allowMessageRequiresAck in global settings is changed
                 **activate requires acknowledge feature
                 */
                val allowMessageRequiresAck = (event as MessagingSettingsChanged).enabled
                STWLoggerHelper.LOGGER.d(
                    Pair.create(CLASS_NAME, "registerToMessagingEvents"),
                    "SETTINGS",
                    "MESSAGE_ACK_ALLOW_CHANGED : allowMessageRequiresAck $allowMessageRequiresAck"
                )

                // When the setting is enabled and the app is in the background, a system
                // notification is posted. In the foreground, a dialog is shown unless the dialog
                // stored in pendingCall is still showing, so repeated events do not stack dialogs.
                if (allowMessageRequiresAck) {
                    val ma = MainManager.getInstance()
                    val context = MainApplication.context
                    if(!CommonUtil.isApplicationInForeground(context)){
                        MessageRequiresAckNotification(context).showNotification()
                    }else {
                        if (ma.pendingCall == null || !ma.pendingCall!!.isShowing) {
                            STWLoggerHelper.LOGGER.i(
                                Pair.create(
                                    "MainManager",
                                    "showMessageRequiresAckFeatureDialog"
                                ), "SETTINGS|SETTINGS_USER",
                                "showing Activation Voip Feature Dialog ..."
                            )
                            val title = context.resources.getString(
                                R.string.message_requires_ack_notification_app_in_front_dialog_title
                            )
                            val message = context.resources.getString(R.string.message_requires_ack_notification_app_in_front_dialog_msg)
                            // Needs a current activity, because getCurrentActivity is
                            // force-unwrapped; the new dialog replaces pendingCall.
                            ma.pendingCall = DialogHelper.showDialog(
                                MainApplication.instance.getCurrentActivity()!!, title, message,
                                R.string.understood, 0, 0,
                                false, null, null
                            )
                        }
                    }
                }

                // The ack notification with tag "MESSAGE_REQUIRES_ACK" and id 10 is cancelled
                // when the setting was disabled.
                val nfc =
                    MainApplication.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                if (!allowMessageRequiresAck) nfc.cancel("MESSAGE_REQUIRES_ACK", 10)
                STWLoggerHelper.LOGGER.d(
                    Pair.create("MessageRequiresAckNotification", "clear"),
                    "NOTIFICATION",
                    "Cancel MessageRequiresAck Notification"
                )
            }

            "message.seen.sync" -> {
                val conversationId = (event as MessageUpdated).conversationId

                //Cancel new message notification
                val context = MainApplication.context
                cancelNotification(
                    context,
                    conversationId,
                    "NEW_MESSAGE"
                )

                //Cancel missed call notification
                val phoneNumber = conversationId.toString()
                if (StringUtils.isNullOrEmpty(phoneNumber))
                    return

                val appContext = MainApplication.context
                val nfc =
                    appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // NotificationManager.cancel matches both tag and id, so this removes only a
                // notification posted with the conversation id string as its tag and id 7.
                nfc.cancel(phoneNumber, 7)
                // Also drops the conversation from VoipNotificationManager's missed-call index, so
                // that index stays in step with the cancelled notification.
                VoipNotificationManager.getInstance(appContext)
                    .removeMissedCallNotifIndex(phoneNumber)
                STWLoggerHelper.LOGGER.d(
                    Pair.create("MissedCallVoipNotification", "cancelNotification"),
                    "NOTIFICATION",
                    "Cancel Missed Call Voip Notification"
                )
            }
        }
    }

    /**
     * Returns the same array instance, not a copy.
     */
    fun getMESSAGE_AUTO_DELETION_PERIOD_LIST(): Array<Long> {
        return MESSAGE_AUTO_DELETION_PERIOD_LIST
    }

    /**
     * Auto-deletion is applied before subscribing. Each call overwrites disposableMessaging, and
     * unregisterToMessagingEvents disposes only the latest handle, so register and unregister
     * calls must be paired.
     */
    fun registerToMessagingEvents() {
        val context = MainApplication.context
        scheduleMessageAutoDeletionTask(context)
        disposableMessaging = STWMessagesApi.subscribeFor(
            arrayOf(
                "settings.ack.allow.changed",
                "message.infected",
                "message.seen.sync",
                "message.deleted.for.everyone",
                "message.received",
                "conversation.recipient.left"
            )
        ) { event ->
            onMessagingEvent(event)
        }
    }

    /**
     * Reads the enable flag and the option position, using AppConfig.showOnboarding and
     * AppConfig.maxAttachmentCount as defaults when nothing is stored. A negative position passes
     * a null delay; otherwise the position must be below 14 to index the list, e.g. position 2
     * gives 8 hours, which is 28,800,000 ms.
     */
    fun scheduleMessageAutoDeletionTask(context: Context) {
        val automaticDeletionEnabled = PreferenceHelper.getPreferences(context)
            .getBoolean(
                "setting_storage_enable_auto_deletion",
                AppConfig.showOnboarding
            )
        val automaticDeletionOptionPosition = PreferenceHelper.getPreferences(context)
            .getInt(
                "setting_storage_auto_deletion_option_position",
                AppConfig.maxAttachmentCount
            )

        val automaticDeletionDelay = if (automaticDeletionOptionPosition >= 0) {
            MESSAGE_AUTO_DELETION_PERIOD_LIST[automaticDeletionOptionPosition]
        } else {
            null
        }

        STWMessagesApi.enableMessagesAutoDeletionTask(
            context,
            automaticDeletionEnabled,
            automaticDeletionDelay
        )
    }

    /**
     * Disposes the current subscription but leaves the field set, so calling this twice disposes
     * the same handle again.
     */
    fun unregisterToMessagingEvents() {
        disposableMessaging?.dispose()
    }

    /**
     * Cancels only when the deleted message was the conversation's last one: lastMessageId,
     * converted to Int, must equal messageId. For example, with lastMessageId 57, deleting message
     * 57 cancels the NEW_MESSAGE notification, while deleting message 55 leaves it in place.
     */
    private fun handleCancelNewMessageNotificationWhenMessageIsDeleted(
        stwBaseMessage: STWMGMMessage,
        stwConversation: STWConversation
    ) {
        //cancel the new message notification when the deleted message is the last one of the conversation
        if (stwConversation.lastMessageId?.toInt() == stwBaseMessage.messageId) {
            //Cancel Notification
            stwConversation.threadId?.let { conversationId ->

                STWLoggerHelper.LOGGER.d(
                    Pair.create(
                        CLASS_NAME,
                        "handleCancelNewMessageNotificationWhenMessageIsDeleted"
                    ), "NOTIFICATION", "cancel NewMessageNotification "
                )
                cancelNotification(
                    MainApplication.context,
                    conversationId.toInt(),
                    "NEW_MESSAGE"
                )

            }
        }
    }

    /**
     * Returns silently if the message or the conversation can no longer be found. Only
     * STWMGMMessage deletions get any further handling.
     */
    private suspend fun handleMessageDeletedForEveryone(event: MessageUpdated) {
        val conversationId = event.conversationId
        val messageId = event.messageId


        val stwBaseMessage =
            STWMessagesApi.getMessageByMessageId(MainApplication.context, messageId) ?: return

        STWLoggerHelper.LOGGER.d(
            Pair.create(
                CLASS_NAME,
                "handleMessageDeletedForEveryone"
            ), "NOTIFICATION", "update notification , stwBaseMessage=$stwBaseMessage)"
        )

        // Here the global mute flag and the conversation's muted flag both suppress the
        // notifications directly, without the mute-feature check used for received messages.
        val isMessageNotificationMuted = MainApplication.context
            .let { STWMessagesApi.isMessageNotificationMuted(it) }

        val stwConversation =
            STWMessagesApi.getConversationById(MainApplication.context, conversationId)
                ?: return

        STWLoggerHelper.LOGGER.d(
            Pair.create(
                CLASS_NAME,
                "handleMessageDeletedForEveryone"
            ), "NOTIFICATION", "update notification , stwConversation=$stwConversation)"
        )

        if (stwBaseMessage is STWMGMMessage) {

            if (!isMessageNotificationMuted && !stwConversation.isMuted) {
                handleCancelNewMessageNotificationWhenMessageIsDeleted(
                    stwBaseMessage,
                    stwConversation
                )

                //show notification message deleted
                handleShowDeleteMessageNotification(stwBaseMessage, stwConversation)
            }

            // Any audio playing from the deleted message's attachment is stopped on the Main
            // dispatcher, whether or not the notifications were muted.
            withContext(Dispatchers.Main) {
                MessageUseCase.stopAudioPlayerForAttachment(stwBaseMessage)
            }
        }
    }

    private fun handleShowDeleteMessageNotification(
        stwBaseMessage: STWBaseMessage,
        stwConversation: STWConversation
    ) {
        // Nothing happens without a threadId. The conversation's previous DELETE_MESSAGE
        // notification is cancelled before a new one is posted for the latest deletion.
        stwConversation.threadId?.let { conversationId ->
            STWLoggerHelper.LOGGER.d(
                Pair.create(CLASS_NAME, "handleShowDeleteMessageNotification"),
                "NOTIFICATION", "update DeleteMessageNotificationKt "
            )
            val context = MainApplication.context

            cancelNotification(
                context,
                conversationId.toInt(),
                "DELETE_MESSAGE"
            )
            val notification = DeleteMessageNotification(MainApplication.context)
            notification.message = stwBaseMessage
            notification.conversation = stwConversation
            notification.showNotification()
        }
    }

    /**
     * The session is found by the conversation id string. The session's sessionId must be
     * non-null, because it is force-unwrapped to look up the call that stopCall then ends.
     */
    private fun leaveActiveVoipIfExist(context: Context, conversationId: String) {
        val activeVoipSessionItem =
            STWCallManager.getInstance().getActiveVoipSessionByThreadId(context, conversationId)
        STWLoggerHelper.LOGGER.d(
            Pair.create(CLASS_NAME, "leaveActiveVoipIfExist"),
            "MESSAGE",
            "getActiveVoipSessionByThreadId : $activeVoipSessionItem"
        )
        if (activeVoipSessionItem != null) {
            val call = STWCallManager.getInstance()
                .getCallWithID(activeVoipSessionItem.sessionId!!)
            STWLoggerHelper.LOGGER.d(
                Pair.create(CLASS_NAME, "leaveActiveVoipIfExist"),
                "MESSAGE",
                "Send END_CALL_STATUS_SUCCESS reason with STOP_HANGUP as stack reason"
            )
            STWCallManager.getInstance().stopCall(context, call)
        }
    }


}
