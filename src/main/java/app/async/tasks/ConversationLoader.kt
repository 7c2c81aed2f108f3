package app.async.tasks

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import database.DatabaseProvider

/**
 * Loads the conversation of a thread (kind 8 of the R8-merged ContinuationWorker, split out for
 * its creator, ContactCallCoroutine, which runs it through withContext(Dispatchers.IO, ...)).
 * The thread id may be null, and in that case the DAO decides the result; a missing row yields
 * null rather than an empty conversation.
 */
class ConversationLoader(
    private val threadId: Int?,
    private val context: Context,
) : suspend (Any?) -> Any? {

    override suspend fun invoke(param: Any?): Any? {
        val thread = DatabaseProvider.getInstance(context).threadDao().findById(threadId)
        return if (thread != null) STWConversation(thread) else null
    }
}
