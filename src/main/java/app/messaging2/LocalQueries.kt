package app.messaging2

import androidx.paging.PagingSource
import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import app.message.db.MessageQueryTask
import app.data.entity.MessageApiHolder
import app.util6.ActivityHelper
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import com.dormeren.smartms.lib.core.data.db.room.AbstractSmartMSDB
import com.dormeren.smartms.lib.core.data.db.room.dao.readRows
import com.dormeren.smartms.lib.core.data.db.room.dao.readThreadRow
import com.dormeren.smartms.lib.core.internal_ktx.STWPagingSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

/**
 * The conversation and message reads of MessagingManager's lists, searches and pages: each takes
 * its values as bound arguments (Room's paging artifact is not served here, so the pages are
 * read by offset).
 */
internal object LocalQueries {

    /** The conversations (threads rows, each with its last message and recipient) matching [where], ordered by [orderBy]; [limit] rows from [offset] (-1 = all). */
    fun conversations(db: AbstractSmartMSDB, where: String, args: List<Any?>, orderBy: String, offset: Int = 0, limit: Int = -1): List<STWConversation> =
        db.readRows("SELECT * FROM threads WHERE $where ORDER BY $orderBy LIMIT ? OFFSET ?", (args + limit + offset).toTypedArray()) {
            readThreadRow(it)
        }.map { STWConversation(app.conversation.ConversationRowReads.threadHolder(db, it)) }

    /** The messages (with their attachment, phones and sessions) matching [where] over messages; [limit] rows from [offset]. */
    fun messages(db: AbstractSmartMSDB, where: String, args: List<Any?>, orderBy: String, offset: Int = 0, limit: Int = -1): List<STWBaseMessage> {
        val all = args + limit + offset
        val query = RoomSQLiteQuery.acquire("SELECT messages.* FROM messages WHERE $where ORDER BY $orderBy LIMIT ? OFFSET ?", all.size)
        all.forEachIndexed { i, value ->
            when (value) {
                null -> query.bindNull(i + 1)
                is Number -> query.bindLong(i + 1, value.toLong())
                else -> query.bindString(i + 1, value.toString())
            }
        }
        @Suppress("UNCHECKED_CAST")
        val rows = MessageQueryTask(db.messageDao(), query, 11).call() as List<MessageApiHolder>
        return with(ActivityHelper) { rows.map { it.toModel() } }
    }

    /** The first column of the first row as an Int (a count), 0 when there is no row. */
    fun count(db: RoomDatabase, sql: String, args: List<Any?>): Int =
        db.readRows(sql, args.toTypedArray()) { it.getInt(0) }.firstOrNull() ?: 0

    /** Emits [read]'s result at once and again each time one of [tables] changes. */
    fun <T> observe(db: RoomDatabase, tables: Array<String>, read: suspend () -> T): Flow<T> = callbackFlow {
        val observer = object : InvalidationTracker.Observer(tables) {
            override fun onInvalidated(tables: Set<String>) {
                trySend(Unit)
            }
        }
        trySend(Unit)
        db.invalidationTracker.addObserver(observer)
        awaitClose { db.invalidationTracker.removeObserver(observer) }
    }.map { read() }.flowOn(Dispatchers.IO)

    /**
     * The offset page source (STWPagingSource) over [read]; it invalidates itself (the pager then
     * reads anew) when one of [tables] changes.
     */
    fun <T : Any> pagingSource(db: RoomDatabase, tables: Array<String>, read: (offset: Int, limit: Int) -> List<T>): PagingSource<Int, T> {
        val source = STWPagingSource { offset, limit -> withContext(Dispatchers.IO) { read(offset, limit) } }
        val observer = object : InvalidationTracker.Observer(tables) {
            override fun onInvalidated(tables: Set<String>) {
                source.invalidate()
            }
        }
        db.invalidationTracker.addObserver(observer)
        source.registerInvalidatedCallback { db.invalidationTracker.removeObserver(observer) }
        return source
    }
}
