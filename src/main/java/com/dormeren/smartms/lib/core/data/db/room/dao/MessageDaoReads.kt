package com.dormeren.smartms.lib.core.data.db.room.dao

import androidx.room.RoomSQLiteQuery
import app.data.entity.MessageApiHolder
import app.data.entity.MessageEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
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

/**
 * The conversation's draft (box_type 3: the message being written, at most one a thread), or null
 * (as MessageDataProvider.getDraftMessageByThreadId reads it).
 */
fun MessageDao.getDraftMessage(threadId: Int): MessageEntity? {
    val query = RoomSQLiteQuery.acquire("SELECT * FROM messages WHERE ref_thread_id = ? AND box_type = 3 LIMIT 1", 1)
    query.bindLong(1, threadId.toLong())
    return MessageQueryTask(this, query, 4).call() as MessageEntity?
}

/** The message that references the given attachment (ref_attachment_id), or null. */
fun MessageDao.getMessageByAttachmentId(attachmentId: Int): MessageEntity? {
    val query = RoomSQLiteQuery.acquire("SELECT * FROM messages WHERE ref_attachment_id = ? LIMIT 1", 1)
    query.bindLong(1, attachmentId.toLong())
    return MessageQueryTask(this, query, 4).call() as MessageEntity?
}

/** The message of the given client id (the uuid column, as the server's reports name it), or null. */
fun MessageDao.getMessageByClientId(uuid: String): MessageEntity? {
    val query = RoomSQLiteQuery.acquire("SELECT * FROM messages WHERE uuid = ? LIMIT 1", 1)
    query.bindString(1, uuid)
    return MessageQueryTask(this, query, 4).call() as MessageEntity?
}

/**
 * The thread's last visible message (not hidden, not the draft of box_type 3, newest server date),
 * or null when the thread has none.
 */
fun MessageDao.getThreadMessage(threadId: Int): MessageEntity? {
    val query = RoomSQLiteQuery.acquire(
        "SELECT * FROM messages WHERE ref_thread_id = ? AND hidden = 0 AND box_type <> 3 ORDER BY server_date DESC LIMIT 1", 1)
    query.bindLong(1, threadId.toLong())
    return MessageQueryTask(this, query, 4).call() as MessageEntity?
}

/**
 * The thread's newest message of the given message_type (20 = emergency alert ON service message,
 * 21 = alert OFF), or null when there is none.
 */
fun MessageDao.getMessageByStatus(threadId: Int, messageType: Long): MessageEntity? {
    val query = RoomSQLiteQuery.acquire(
        "SELECT * FROM messages WHERE ref_thread_id = ? AND message_type = ? ORDER BY local_date DESC LIMIT 1", 2)
    query.bindLong(1, threadId.toLong())
    query.bindLong(2, messageType)
    return MessageQueryTask(this, query, 4).call() as MessageEntity?
}

/** All messages rows of the thread (ref_thread_id), oldest first (MessagingRepository2 walks them when it deletes a conversation). */
fun MessageDao.getMessagesByThreadId(threadId: Int): List<MessageEntity> {
    val query = RoomSQLiteQuery.acquire("SELECT * FROM messages WHERE ref_thread_id = ? ORDER BY local_date", 1)
    query.bindLong(1, threadId.toLong())
    @Suppress("UNCHECKED_CAST")
    return MessageQueryTask(this, query, 6).call() as List<MessageEntity>
}

/** The messages rows of the given local ids (_id), in id order; empty for no id or no match. */
fun MessageDao.getMessagesByIds(ids: List<Int>): List<MessageEntity> {
    if (ids.isEmpty()) return emptyList()
    val query = RoomSQLiteQuery.acquire("SELECT * FROM messages WHERE _id IN (${placeholders(ids.size)}) ORDER BY _id", ids.size)
    ids.forEachIndexed { i, id -> query.bindLong(i + 1, id.toLong()) }
    @Suppress("UNCHECKED_CAST")
    return MessageQueryTask(this, query, 6).call() as List<MessageEntity>
}

/**
 * The messages whose server date is at or before [before] (epoch ms as text, compared as the
 * column's text the way SystemSyncTask's auto-deletion query does), for the auto-deletion job.
 */
fun MessageDao.getMessagesBeforeDate(before: String): List<MessageEntity>? {
    val query = RoomSQLiteQuery.acquire("SELECT * FROM messages WHERE server_date <= ?", 1)
    query.bindString(1, before)
    @Suppress("UNCHECKED_CAST")
    return MessageQueryTask(this, query, 6).call() as List<MessageEntity>?
}

/**
 * The local id (_id) of the thread's newest emergency alert message (message_type 20, the alert ON
 * service message, as getMessageByStatus reads it), or null when the thread has none.
 */
fun MessageDao.getLastEmergencyMessageId(threadId: Int): Long? =
    database.readRows(
        "SELECT _id FROM messages WHERE ref_thread_id = ? AND message_type = 20 ORDER BY local_date DESC LIMIT 1",
        arrayOf(threadId)
    ) { it.getLong(0) }.firstOrNull()

/**
 * Every row the query selects as a MessageApiHolder (the message with its attachment, sender phone,
 * voip sessions and impacted contact), read on the IO dispatcher; MessageQueryTask's list reader
 * (any kind above 10) loads the related rows in one transaction. Empty list for no row.
 */
suspend fun MessageDao.coroutineMessages(query: RoomSQLiteQuery): List<MessageApiHolder>? =
    withContext(Dispatchers.IO) {
        @Suppress("UNCHECKED_CAST")
        MessageQueryTask(this@coroutineMessages, query, 11).call() as List<MessageApiHolder>?
    }

/** The first row the query selects as a MessageApiHolder (MessageQueryTask kind 2), or null. */
suspend fun MessageDao.coroutineMessage(query: RoomSQLiteQuery): MessageApiHolder? =
    withContext(Dispatchers.IO) { MessageQueryTask(this@coroutineMessage, query, 2).call() as MessageApiHolder? }

/**
 * The message of an in-progress call session that the query selects (first row, plain entity,
 * MessageQueryTask kind 1), or null; MessageDataProvider.isVoipSessionActive reads its subtype.
 */
suspend fun MessageDao.findOnGoingCall(query: RoomSQLiteQuery): MessageEntity? =
    withContext(Dispatchers.IO) { MessageQueryTask(this@findOnGoingCall, query, 1).call() as MessageEntity? }
