/*
 * Builds and posts the emergency notification for the alert held by ReceiveEmergencyViewModel: the
 * message is fetched by its id, its threadId selects the conversation, and both feed
 * EmergencyNotification, which is shown on the main dispatcher.
 */
package app.emergency3

import app.notification.emergency.EmergencyNotification
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ConversationLoader(private val viewModel: ReceiveEmergencyViewModel) {
    /**
     * Method to load conversation information and emergency Notification
     * and post the notification when finished
     */
    suspend fun load() {
        // Any missing link (no message id, no message or no conversation) ends the load without
        // posting anything.
        val messageId = viewModel.uiState.messageId ?: return
        val context = MainApplication.context
        val message = STWMessagesApi.getMessageByMessageId(context, messageId) ?: return
        val threadId = message.threadId
        val conversation = STWMessagesApi.getConversationById(context, threadId) ?: return
        val emergencyNotification = EmergencyNotification(context, message, conversation)

        val dispatcher = Dispatchers.Main
        withContext(dispatcher) {
            emergencyNotification.showNotification()

        }
    }
}
