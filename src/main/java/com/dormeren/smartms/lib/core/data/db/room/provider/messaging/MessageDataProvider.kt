package com.dormeren.smartms.lib.core.data.db.room.provider.messaging

import com.dormeren.smartms.lib.core.data.db.room.dao.getMessagesByThreadId
import app.data.entity.MessageEntity
import android.content.Context
import app.messaging2.LocalQueries
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage
import database.DatabaseProvider

object MessageDataProviderKt {

    suspend fun getMessageByMessageId(context: Context, messageId: Int?): STWBaseMessage? {
        // Returns null when no row matches; a null messageId is bound as is and matches no row.
        // The message is read with its attachment, phones and sessions, as the message lists read it.
        return LocalQueries.messages(DatabaseProvider.getInstance(context), "_id = ?", listOf(messageId), "_id", 0, 1)
            .firstOrNull()
    }

    /**
     * The thread's message entities.
     */
    suspend fun getMessageEntityByThreadId(context: Context, threadId: Int): List<MessageEntity>? {
        return DatabaseProvider.getInstance(context).messageDao().getMessagesByThreadId(threadId)
    }
}
