/*
 * Loads messages of one category within an index range, optionally unread only, by building a
 * query and mapping each returned row through toMessage.
 */
package app.conversation

import com.dormeren.smartms.lib.core.data.item.BaseMessage
import android.content.Context
import app.di.PreferenceStore
import database.DatabaseProvider

class RangeMessageLoader(
    private val context: Context,
    private val categoryId: Int,
    private val isUnread: Boolean
) {

    suspend operator fun invoke(start: Int, end: Int): List<BaseMessage> {
        val query = PreferenceStore.buildMessageRangeQuery(
            categoryId = categoryId,
            isUnread = isUnread,
            start = start,
            end = end
        )
        val messageDao = DatabaseProvider.getInstance(context).messageDao()
        // A null DAO result skips the mapping and gives an empty list.
        return messageDao.coroutineMessages(query)?.map { toMessage(it) } ?: emptyList()
    }
}
