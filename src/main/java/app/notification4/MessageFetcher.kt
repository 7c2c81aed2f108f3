/*
 * Fetches one message by its message id through STWMessagesApi inside the calling coroutine, then
 * passes the message, or null, to the consumer on the main thread.
 */
package app.notification4

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MessageFetcher(
    private val messageId: Int,
    private val context: Context,
    private val resultConsumer: (STWBaseMessage?) -> Unit
) {
    suspend fun fetch() {
        val message =
            STWMessagesApi.getMessageByMessageId(context, messageId)

        withContext(Dispatchers.Main) {
            resultConsumer(message)
        }
    }
}
