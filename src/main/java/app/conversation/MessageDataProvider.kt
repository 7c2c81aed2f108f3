package app.conversation

import com.dormeren.smartms.lib.core.data.item.BaseMessage
import android.content.Context
import android.util.Pair
import androidx.room.RoomSQLiteQuery
import app.data.entity.MessageEntity
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage
import com.dormeren.smartms.lib.core.data.db.room.provider.messaging.MessageDataProviderKt
import com.dormeren.smartms.lib.core.data.provider.MessageDataProvider as MessageProvider
import com.dormeren.smartms.lib.core.data.provider.ThreadDataProvider
import core.SdkEnvironment
import database.DatabaseProvider
import com.dormeren.smartms.lib.core.data.db.room.dao.coroutineMessage
import com.dormeren.smartms.lib.core.data.db.room.dao.coroutineMessages
import com.dormeren.smartms.lib.core.data.db.room.dao.findOnGoingCall

object MessageDataProvider {
    private const val TAG = "MessageDataProviderKt"

    // The other half of this provider stands in lib.core.data.db.room.provider.messaging.MessageDataProviderKt.
    suspend fun getMessageByMessageId(context: Context, messageId: Int?): STWBaseMessage? =
        MessageDataProviderKt.getMessageByMessageId(context, messageId)

    suspend fun getMessagesOfThread(context: Context, threadId: Int): List<MessageEntity>? =
        MessageDataProviderKt.getMessageEntityByThreadId(context, threadId)

    @JvmStatic
    fun markDeletedForEveryone(
        messageEntity: MessageEntity,
        context: Context
    ) {
        val clazz_ = Pair.create(
            TAG,
            "updateMessageDeletedForEveryone"
        )
        val tag_ = "MESSAGING"
        val message_ = " messageEntity = $messageEntity"
        STWLoggerHelper.LOGGER.d(clazz_, tag_, message_)

        // 1 marks the message as deleted for everyone
        messageEntity.deletedType = 1
        // The message also counts as read, matching the unread decrement on its thread below.
        messageEntity.read = 1L

        val database = DatabaseProvider.getInstance(context)
        database.messageDao().update(messageEntity)

        val thread = ConversationDataProvider.getThreadById(context, messageEntity.refThreadId)
        thread?.let {
            // The guard keeps the unread count from dropping below zero when the thread has none
            // left.
            if (it.unreadMgmCount.toInt() > 0) {
                it.unreadMgmCount = (it.unreadMgmCount - 1)
            }

            val database = DatabaseProvider.getInstance(context)
            database.threadDao().update(it)

            // Caches are cleared only when the thread exists, after both rows are written, so
            // later reads see the new state.
            MessageProvider.getInstance().clearCaches()
            ThreadDataProvider.getInstance().clearCache()
        }
    }

    suspend fun findMessageIdsByThread(
        context: Context,
        threadId: Int
    ): List<MessageEntity>? {
        val messageDao = DatabaseProvider.getInstance(context).messageDao()
        val query =
            RoomSQLiteQuery.acquire("SELECT * FROM messages WHERE ref_thread_id =?", 1)
        // The thread id is bound as a parameter, never concatenated into the SQL.
        query.bindLong(1, threadId.toLong())
        return messageDao.coroutineMessages(query)?.map { it.messageEntity }
    }

    suspend fun findMessageById(context: Context, messageId: Int?): BaseMessage? {
        val messageDao = DatabaseProvider.getInstance(context).messageDao()
        val query = RoomSQLiteQuery.acquire("SELECT * FROM messages WHERE _id = (?)", 1)
        // A null id binds SQL NULL, and "_id = NULL" matches no row, so the result is null.
        if (messageId == null) {
            query.bindNull(1)
        } else {
            query.bindLong(1, messageId.toLong())
        }
        val message = messageDao.coroutineMessage(query)
        return if (message != null) MessageProvider.getInstance().getMessageById(messageId.toString()) else null

    }

    /**
     * A null thread id short-circuits to false without touching the database.
     */
    suspend fun isVoipSessionActive(threadId: Int?): Boolean {
        val query: String
        if (threadId == null) {
            return false
        } else {
            val context = SdkEnvironment.sdkState.context
            query = "SELECT m.* FROM voip_session as v, messages as m WHERE " +
                    "v.ref_thread_id =? AND v.progress_state = 0 AND v.ref_message_id = m._id limit 1"
            val querySql = RoomSQLiteQuery.acquire(query, 1)
            querySql.bindLong(1, threadId.toLong())
            val entity = DatabaseProvider.getInstance(context).messageDao().findOnGoingCall(querySql)
            // True only when an in-progress session's message has subtype 1; no row gives false.
            return entity?.messageSubtype == 1L
        }
    }
}
