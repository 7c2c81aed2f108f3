/*
 * Handles the result of creating a conversation: once an id arrives it logs it and sends the
 * stored text into that conversation with STWMessagesApi.sendMessage, whose completion is passed
 * to DispatchLambda along with the manager and id, while a null id or an error ends the flow after
 * at most a log line.
 */
package app.probe2

import android.util.Pair
import app.dispatch3.DispatchLambda
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import com.dormeren.smartms.lib.core.api_ktx.messages.callback.CreationConversationCallback
import com.dormeren.smartms.lib.core.api_ktx.messages.model.MessagingError

internal class OneToOneConversationCallback(
    private val manager: ProbeReportManager,
    private val text: String
) : CreationConversationCallback {

    override fun completion(conversationId: Int?) {
        // A null id leaves nothing to address, so no message is sent and nothing is logged.
        if (conversationId == null) return

        // sendMessage takes the conversation id as a string.
        val conversationIdString = conversationId.toString()
        STWLoggerHelper.LOGGER.d(
            Pair("ProbeReportManager", "createConversation"),
            "PROBE",
            "a new conversation create with id $conversationId"
        )
        STWMessagesApi.sendMessage(manager.context, text, null, conversationIdString) {
            DispatchLambda(1, manager, conversationId).invoke(this)
        }
    }

    override fun error(error: MessagingError) {
        STWLoggerHelper.LOGGER.d(
            Pair("ProbeReportManager", "createConversation"),
            "PROBE",
            "error occurs when creation new one to one conversation : ${error.message}"
        )
    }
}
