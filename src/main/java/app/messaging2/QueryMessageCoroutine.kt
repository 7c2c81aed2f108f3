package app.messaging2

import android.content.Context
import com.dormeren.smartms.lib.core.data.provider.MessageDataProvider
import com.dormeren.smartms.lib.core.data.db.room.dao.getMessageById
import database.DatabaseProvider

/**
 * Coroutine callback to handle query a message by id
 * @param messageId message id
 * @param queryBy 0 reads the local database, any other value reads the message data provider
 */
class QueryMessageCoroutine(
    private val context: Context, private val messageId: Int?, private val queryBy: Int
) {

    /**
     * Returns the row or model as Any?, so callers must cast according to queryBy.
     */
    suspend fun run(): Any? {
        return if (queryBy == 0) {
            DatabaseProvider.getInstance(context)
                .messageDao()
                .getMessageById(messageId)
        } else {
            // A null messageId becomes the string "null" here rather than a null argument.
            MessageDataProvider.getInstance()
                .getMessageById(messageId.toString())
        }
    }
}
