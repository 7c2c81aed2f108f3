/*
 * Fetches conversations between two indices, optionally only unread ones, by building a range
 * query and reading full thread rows through the thread DAO.
 */
package app.conversation

import android.content.Context
import app.di.PreferenceStore
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import database.DatabaseProvider

class ConversationRangeLoader(
    private val context: Context,
    private val isUnread: Boolean
) {

    suspend operator fun invoke(start: Int, end: Int): List<STWConversation> {
        val query = PreferenceStore.buildConversationRangeQuery(
            end,
            start,
            isUnread
        )

        val threadDao = DatabaseProvider.getInstance(context).threadDao()
        // A null DAO result becomes an empty list.
        val threads = threadDao.getThreads(query) ?: return emptyList()
        return threads.map { STWConversation(it) }
    }
}
