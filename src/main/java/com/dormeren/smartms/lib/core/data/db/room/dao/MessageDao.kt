package com.dormeren.smartms.lib.core.data.db.room.dao

import androidx.room.RoomDatabase
import app.data.entity.MessageEntity
import app.data.entity.MsgIdAndSender
import app.db.insert.MultiTableInsertAdapter

/** DAO of the messages table. */
class MessageDao(@JvmField val database: RoomDatabase) {
    private val insertAdapter = MultiTableInsertAdapter(database, 17)

    /** Inserts the message and returns its new local id (_id; -1 when the insert failed). */
    fun insert(entity: MessageEntity): Long {
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            val id = insertAdapter.insertAndReturnId(entity)
            database.setTransactionSuccessful()
            return id
        } finally {
            database.endTransaction()
        }
    }

    /** Deletes the message of the given local id; returns the number of rows deleted. */
    fun delete(localId: String): Int =
        database.writeRows("DELETE FROM messages WHERE _id = ?", arrayOf(localId))

    /** Unread messages of the conversation, with the sender and whether it asked for a read receipt. */
    fun getUnreadSenders(conversationId: Int): List<MsgIdAndSender>? =
        database.readRows(
            "SELECT request_read_receipt, uuid, sender_number FROM messages WHERE ref_thread_id = ? AND read = 0 AND uuid IS NOT NULL",
            arrayOf(conversationId)
        ) { c -> MsgIdAndSender(c.getLong(0), c.getString(1), if (c.isNull(2)) "" else c.getString(2)) }

    private val updateAdapter = UpdateAdapter(database, 17, "_id")

    /** Writes every column of the message (matched by its local _id); returns the rows changed. */
    fun update(entity: MessageEntity): Int = database.update(updateAdapter, entity)
}
