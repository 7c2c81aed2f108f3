package com.dormeren.smartms.lib.core.data.db.room.dao

import androidx.room.RoomSQLiteQuery
import app.data.entity.MessageEntity
import app.message.db.MessageQueryTask

/**
 * Single-message reads of the message DAO. The row reader is the generated one that
 * MessageQueryTask holds (kind 4 reads one messages row and releases the query); the local id is the _id column.
 */
private fun MessageDao.readMessage(localId: Any?): MessageEntity? {
    val query = RoomSQLiteQuery.acquire("SELECT * FROM messages WHERE _id = ?", 1)
    if (localId == null) query.bindNull(1) else query.bindString(1, localId.toString())
    return MessageQueryTask(this, query, 4).call() as MessageEntity?
}

/** The message of the given local id, or null (a null id matches no row). */
fun MessageDao.findById(localId: String?): MessageEntity? = readMessage(localId)

fun MessageDao.getMessageById(localId: Int?): MessageEntity? = readMessage(localId)
