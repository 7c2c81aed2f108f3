/*
 * Loads one page of conversations: mode and useLocal choose how the page query is built, the
 * thread DAO runs it, and each row is wrapped as an STWConversation, with a null result giving an
 * empty list.
 */
package app.conversation

import android.content.Context
import app.di.PreferenceStore
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import database.DatabaseProvider

class ConversationLoader(
    private val mode: Long,
    private val useLocal: Boolean,
    private val query: String,
    private val flag: Boolean,
    private val appContext: Context
) {
    suspend operator fun invoke(limit: Int, offset: Int): List<STWConversation> {
        // Page queries get offset + limit as first argument, so limit 20 and offset 40 give 60 and
        // 40; mode 0, mode 1 and any other mode pass 0, 1 and -1.
        val request = when (mode) {
            0L -> if (useLocal) PreferenceStore.getThreadsQuery(query, offset, limit, flag)
            else PreferenceStore.buildConversationPageQuery(offset + limit, offset, 0L, false)

            1L -> PreferenceStore.buildConversationPageQuery(offset + limit, offset, 1L, false)
            else -> PreferenceStore.buildConversationPageQuery(offset + limit, offset, -1L, false)
        }
        val data = DatabaseProvider.getInstance(appContext).threadDao().getThreads(request)
        return data?.map { STWConversation(it) } ?: emptyList()
    }
}
