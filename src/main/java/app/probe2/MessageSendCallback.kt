/*
 * Handles the result of sending a message: on success it empties the manager's shared
 * reportBuilder and logs the conversation id, while on error it only logs, so the collected report
 * is kept.
 */
package app.probe2

import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.messages.callback.CompletionCallback
import com.dormeren.smartms.lib.core.api_ktx.messages.model.MessagingError

internal class MessageSendCallback(
    private val manager: ProbeReportManager,
    private val conversationId: Int?
) : CompletionCallback {
    override fun completion(status: Int?) {
        // clear the collected report
        manager.reportBuilder.setLength(0)
        STWLoggerHelper.LOGGER.d(Pair("ProbeReportManager", "createConversation"), "PROBE", "the message is sent in conversation with id $conversationId")
    }

    override fun error(error: MessagingError) {
        STWLoggerHelper.LOGGER.d(
            Pair("ProbeReportManager", "createConversation"),
            "PROBE",
            "error occurs when sending message : ${error.message}"
        )
    }
}
