/*
 * Loads one page of conversations for a recipient type and unread flag by building a query from
 * the index pair, running it against either the full or the lite thread table, and wrapping each
 * row as STWConversation.
 */
package app.conversation

import android.content.Context
import app.di.PreferenceStore
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import database.DatabaseProvider

class ConversationPageLoader(
    private val liteThreads: Boolean,
    private val recipientType: Long,
    private val isUnread: Boolean,
    private val context: Context
) {

    suspend operator fun invoke(start: Int, end: Int): List<STWConversation> {
        val query = PreferenceStore.buildConversationPageQuery(
            end,
            start,
            recipientType,
            isUnread
        )
        val threadDao = DatabaseProvider.getInstance(context).threadDao()
        // The local liteThreads below shadows this flag; a null result from either DAO call gives
        // an empty list.
        if (!liteThreads) {
            val threads = threadDao.getThreads(query) ?: return emptyList()
            return threads.map { STWConversation(it) }
        }
        val liteThreads = threadDao.coroutineLiteThreads(query) ?: return emptyList()
        return liteThreads.map { STWConversation(it) }
    }
}
