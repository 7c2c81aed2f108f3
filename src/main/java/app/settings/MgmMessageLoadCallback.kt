package app.settings

import android.util.Pair
import androidx.lifecycle.lifecycleScope
import app.config7.AppConfig
import app.notification4.ConversationFetcher
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWMGMMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import preferences.PreferenceHelper

/**
 * The loaded message of a MessagePagerFragment page (kind 11 of the R8-merged
 * LambdaDispatcher of form.widget, body unchanged): an MGM message goes on to load its conversation,
 * whose page text MessageViewBinder kind 0 fills (MgmMessageCallback); the conversation is read
 * by ConversationFetcher (MgmThreadLoader, a suspend lambda built with a null continuation).
 */
class MgmMessageLoadCallback(@JvmField val fragment: MessagePagerFragment) : (STWBaseMessage?) -> Unit {
    override fun invoke(p1: STWBaseMessage?) {
        val firstMessage = p1 as STWBaseMessage
        val instance = fragment
        instance.message = firstMessage
        STWLoggerHelper.LOGGER.d(
            Pair.create(
                "MessagePagerFragment",
                "onCreate"
            ),
            "MESSAGE",
            "mBaseMessage = ${instance.message}"
        )
        // Only messages with a thread id and message type 1 go on to load the thread. The
        // later cast to STWMGMMessage and the non-null assertions on threadId depend on
        // this check.
        if (instance.context != null && instance.message.threadId != null && instance.message.messageType == 1) {
            STWLoggerHelper.LOGGER.d(
                Pair.create(
                    "MessagePagerFragment",
                    "setMessageText"
                ),
                "CUSTOM_VIEW",
                "Message is an MGM"
            )
            // Whether message text is hidden comes from the notification preference and
            // falls back to the application default when it is unset. The flag is handed
            // to the completion callback.
            val isMessageTextHidden = PreferenceHelper.getPreferences(instance.requireContext())
                .getBoolean(
                    "setting_notification_message_text_not_display",
                    AppConfig.enableSpamFilter
                )
            STWLoggerHelper.LOGGER.d(
                Pair.create(
                    "MessagePagerFragment",
                    "setMessageText"
                ),
                "CUSTOM_VIEW",
                "mgmMessage = ${instance.message}getThreadId = ${instance.message.threadId}getAttachmentId = ${(instance.message as STWMGMMessage).attachmentId}"
            )
            // The thread id is read again from mBaseMessage, which was just set from the
            // argument. The check above guarantees it is not null here.
            val threadId = instance.message.threadId!!
            val completionCallback = MessageViewBinder(
                instance,
                isMessageTextHidden,
                0
            )
            val context = instance.requireContext()
            // Runs in the fragment's lifecycle scope, so it is cancelled when the page is destroyed.
            instance.lifecycleScope.launch(Dispatchers.IO) {
                ConversationFetcher(threadId, context) { completionCallback.invoke(it) }.fetch()
            }
        }
    }
}
