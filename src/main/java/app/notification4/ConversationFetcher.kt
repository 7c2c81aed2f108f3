/*
 * Fetches one conversation by id through STWMessagesApi inside the calling coroutine, then passes
 * the result, which may be null, to the consumer on the main thread.
 */
package app.notification4

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ConversationFetcher(
    private val conversationId: Int,
    private val context: Context,
    private val resultConsumer: (STWConversation?) -> Unit
) {
    suspend fun fetch() {
        val conversation =
            STWMessagesApi.getConversationById(context, conversationId)

        withContext(Dispatchers.Main) {
            resultConsumer(conversation)
        }
    }
}
