package com.dormeren.smartms.lib.core.data.db.room.provider.messaging

import com.dormeren.smartms.lib.core.data.db.room.dao.getMessageById
import app.data.entity.MessageEntity
import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage
import mapper.toSTWBaseMessage
import database.DatabaseProvider

object MessageDataProviderKt {

    suspend fun getMessageByMessageId(context: Context, messageId: Int?): STWBaseMessage? {
        // Returns null when no row matches; a null messageId is passed to the DAO as is.
        return DatabaseProvider.getInstance(context).messageDao().getMessageById(messageId)?.toSTWBaseMessage()
    }

    /**
     * A null DAO result stays null rather than becoming an empty list; each row is reduced to its
     * message entity.
     */
    suspend fun getMessageEntityByThreadId(context: Context, threadId: Int): List<MessageEntity>? {
        return DatabaseProvider.getInstance(context).messageDao().getMessagesByThreadId(threadId)
            ?.map { it.message }
    }
}
