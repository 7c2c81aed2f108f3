package app.conversation

import android.content.Context
import app.data.entity.ThreadEntity
import database.DatabaseProvider

/**
 * Deletes the given conversations' thread rows only (their messages are left to the caller, as
 * MessagingRepository2.deleteConversations does next) and returns the threads whose row was
 * actually deleted; a thread without id, or whose row is already gone, is left out.
 */
fun deleteOnlyThreadsBulkMode(context: Context, threads: List<ThreadEntity>): List<ThreadEntity> {
    val threadDao = DatabaseProvider.DatabaseHolder.getInstance(context).threadDao()
    return threads.filter { thread -> thread.id != null && threadDao.deleteThread(thread.id.toString()) > 0 }
}
