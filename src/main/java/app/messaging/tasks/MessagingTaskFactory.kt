/*
 * Turns an incoming request name into the task that processes it. Two buildTask overloads hold the
 * same name-to-task table; the second also takes the request body, which appears only in two log
 * lines. When webChatMode is set, both overloads skip the table and return a SipMessageDecryptTask
 * around a MessageFacadeReceiveTask, whatever the name. Many entries wrap an inner task in
 * SipReceiveTask, and several names reuse one task class with different integer arguments, so
 * those entries differ only by those numbers.
 */
package app.messaging.tasks

import app.task.BaseTask
import android.content.Context
import android.util.Pair
import app.config.ConversationFavoriteTask
import app.config.SipReceiveTask as ConversationRequestTask
import app.config.parse.SipRequestTask
import app.messaging5.MessageAttachmentTask
import app.messaging5.SipMessageDecryptTask
import app.sip.receive.SipReceiveTask
import com.facebook.imagepipeline.nativecode.b_2
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

/**
 * Builds the messaging tasks from the request names
 */
class MessagingTaskFactory : b_2() {

    /**
     * Checked before the name on every call. While it is true, every request name, including
     * unknown and null ones, yields the decrypt task.
     */
    @JvmField
    var webChatMode = false

    /**
     * Maps a request name to its task. An unknown or null name returns null. Both this method and
     * buildTask(context, name, bodyMap) must keep the same mapping.
     */
    override fun buildTask(contextOrNull: Context?, taskName: String?): BaseTask? {
        // A null context throws here, before webChatMode or the name is looked at.
        val context = contextOrNull!!
        if (webChatMode) {
            return SipMessageDecryptTask(context, MessageFacadeReceiveTask(context))
        }
        // Names are matched exactly and with case; a null or unlisted name reaches the else branch
        // and returns null.
        return when(taskName) {
            "CloseConversation" -> {
                SipReceiveTask(context, app.sip.receive.SipRequestTask(context, 1))
            }
            "ReadReceiptConfirmation" -> {
                SipReceiveTask(context,  app.sip.receive.SipRequestTask(context, 5))
            }
            "AckMessages" ->  {
                SipRequestTask(context, 1)
            }
            "ConversationFavorite" -> {
                // Favorite and mute build the same task class and differ only by the argument 3 or
                // 4, each with its own log tag.
                STWLoggerHelper.LOGGER.i(Pair.create("MessagingTaskFactory", "buildTask"), "TaskFactory", "CONVERSATION_FAVORITE_REQUEST")
                ConversationFavoriteTask(context, 3)
            }
            "ConversationMute" -> {
                STWLoggerHelper.LOGGER.i(Pair.create("MessagingTaskFactory", "buildTask"), "TaskFactory", "CONVERSATION_MUTE_REQUEST")
                ConversationFavoriteTask(context, 4)
            }
            "DeleteConversation" -> {
                // DeleteConversation and DeleteMessage share one inner class, with arguments 3 and
                // 1.
                SipReceiveTask(context,  app.sip.receive.ReceiveTask(context, 3))
            }
            "DeleteMessage" -> {
                SipReceiveTask(context,  app.sip.receive.ReceiveTask(context, 1))
            }
            "DeliveryReport" -> { // delivery report request
                // Returned directly instead of inside SipReceiveTask, as AddConversationAdmin and
                // the list of read or played items are.
                DeliveryReportReceiveTask(context)
            }
            "ReadMessages" -> {
                MessageAttachmentTask(context, 16, 41)
            }
            "MessagesList" -> {
                MessageAttachmentTask(context, 18, 31)
            }
            "PlayedAudioclips" -> {
                SipReceiveTask(context, app.sip.receive.ReceiveTask(context, 4, false))
            }
            "EmergencyAlertAcknowledged" -> {
                // Here an integer is passed straight to SipReceiveTask instead of an inner task.
                SipReceiveTask(context, 3)
            }
            "GroupExpectedDeliveryReport" -> {
                SipReceiveTask(context, app.sip.receive.ReceiveTask(context, 2, false))
            }
            "EmergencyAlertOff" -> {
                // Named through the tasks package instead of the unqualified ReceiveTask used for
                // RemoveConversationAdmin.
                tasks.ReceiveTask(context, 1)
            }
            "RemoveRecipientsFromConversation" -> {
                SipReceiveTask(context, RemoveRecipientReceiveTask(context))
            }
            "AddConversationAdmin" -> {
                AddConversationAdminReceiveTask(context)
            }
            "RemoveConversationAdmin" ->  {
                SipReceiveTask(context, ReceiveTask(context, 0))
            }
            "NotifyPrevious" -> {
                // ConversationRequestTask is the import alias of app.config.SipReceiveTask, not
                // the app.sip.receive.SipReceiveTask wrapper around it.
                SipReceiveTask(context, ConversationRequestTask(context, 4))
            }
            "ConversationsList" -> {
                SipReceiveTask(context, ConversationRequestTask(context, 2))
            }
            "GroupQuit" -> {
                SipReceiveTask(context, ServiceMessageReceiveTask(context))
            }
            "LargeConversationGroupReport" -> {
                SipReceiveTask(context, ConversationRequestTask(context, 3))
            }
            "FilterUpdate" -> {
                SipReceiveTask(context, ProcessReceiveTask(context, 0))
            }

            else -> null
        }

    }

    /**
     * Same mapping as buildTask(context, name). bodyMap is used only in the favorite and mute log lines and never changes
     * which task is built.
     */
    override fun buildTask(
        contextOrNull: Context?,
        taskName: String?,
        bodyMap: MutableMap<String?, Any?>?
    ): BaseTask? {
        // Same null-context rule and webChatMode shortcut as the first overload.
        val context = contextOrNull!!
        if (webChatMode) {
            return SipMessageDecryptTask(context, MessageFacadeReceiveTask(context))
        }
        // This table must match the first overload entry for entry, or the same name would build
        // different tasks depending on the overload called.
        return when(taskName) {
            "CloseConversation" -> {
                SipReceiveTask(context, app.sip.receive.SipRequestTask(context, 1))
            }
            "ReadReceiptConfirmation" -> {
                SipReceiveTask(context,  app.sip.receive.SipRequestTask(context, 5))
            }
            "AckMessages" ->  {
                SipRequestTask(context, 1)
            }
            "ConversationFavorite" -> {
                // bodyMap is printed through its string form, so a null body logs as null. This
                // line uses the guessTask tag, while the mute line uses buildTask.
                STWLoggerHelper.LOGGER.i(Pair.create("MessagingTaskFactory", "guessTask"), "TaskFactory", "CONVERSATION_FAVORITE_REQUEST bodyMap ==> $bodyMap ")
                ConversationFavoriteTask(context, 3)
            }
            "ConversationMute" -> {
                STWLoggerHelper.LOGGER.i(Pair.create("MessagingTaskFactory", "buildTask"), "TaskFactory", "CONVERSATION_MUTE_REQUEST bodyMap ==> $bodyMap")
                ConversationFavoriteTask(context, 4)
            }
            "DeleteConversation" -> {
                SipReceiveTask(context,  app.sip.receive.ReceiveTask(context, 3))
            }
            "DeleteMessage" -> {
                SipReceiveTask(context,  app.sip.receive.ReceiveTask(context, 1))
            }
            "DeliveryReport" -> { // delivery report request
                DeliveryReportReceiveTask(context)
            }
            "ReadMessages" -> {
                MessageAttachmentTask(context, 16, 41)
            }
            "MessagesList" -> {
                MessageAttachmentTask(context, 18, 31)
            }
            "PlayedAudioclips" -> {
                SipReceiveTask(context, app.sip.receive.ReceiveTask(context, 4, false))
            }
            "EmergencyAlertAcknowledged" -> {
                SipReceiveTask(context, 3)
            }
            "GroupExpectedDeliveryReport" -> {
                SipReceiveTask(context, app.sip.receive.ReceiveTask(context, 2, false))
            }
            "EmergencyAlertOff" -> {
                tasks.ReceiveTask(context, 1)
            }
            "RemoveRecipientsFromConversation" -> {
                SipReceiveTask(context, RemoveRecipientReceiveTask(context))
            }
            "AddConversationAdmin" -> {
                AddConversationAdminReceiveTask(context)
            }
            "RemoveConversationAdmin" ->  {
                SipReceiveTask(context, ReceiveTask(context, 0))
            }
            "NotifyPrevious" -> {
                SipReceiveTask(context, ConversationRequestTask(context, 4))
            }
            "ConversationsList" -> {
                SipReceiveTask(context, ConversationRequestTask(context, 2))
            }
            "GroupQuit" -> {
                SipReceiveTask(context, ServiceMessageReceiveTask(context))
            }
            "LargeConversationGroupReport" -> {
                SipReceiveTask(context, ConversationRequestTask(context, 3))
            }
            "FilterUpdate" -> {
                SipReceiveTask(context, ProcessReceiveTask(context, 0))
            }

            else -> null
        }
    }
}
