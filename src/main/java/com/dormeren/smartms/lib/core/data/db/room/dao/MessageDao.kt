package com.dormeren.smartms.lib.core.data.db.room.dao

import android.content.Context

import androidx.collection.LongSparseArray
import androidx.collection.ArrayMap
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteQuery
import app.data.entity.PhoneWithContact
import app.data.entity.AttachmentEntity
import app.data.entity.ContactEntity
import app.data.entity.LocalDateAndGroupIdOfThreadPending
import app.data.entity.MessageEntity
import app.data.entity.MsgIdAndSender
import app.data.entity.VoipSessionEntity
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

    /**
     * Deletes the messages of the given local ids in one statement (callers pass the ids in chunks
     * small enough for the SQL variable limit); returns the number of rows deleted.
     */
    fun delete(localIds: Array<String>): Int =
        if (localIds.isEmpty()) 0
        else database.writeRows(
            "DELETE FROM messages WHERE _id IN (" + localIds.joinToString(",") { "?" } + ")",
            arrayOf<Any?>(*localIds)
        )

    /** Unread messages of the conversation, with the sender and whether it asked for a read receipt. */
    fun getUnreadSenders(conversationId: Int): List<MsgIdAndSender>? =
        database.readRows(
            "SELECT request_read_receipt, uuid, sender_number FROM messages WHERE ref_thread_id = ? AND read = 0 AND uuid IS NOT NULL",
            arrayOf(conversationId)
        ) { c -> MsgIdAndSender(c.getLong(0), c.getString(1), if (c.isNull(2)) "" else c.getString(2)) }

    /**
     * The first row of the given pending-emergency query (columns local_date and group_id; the
     * caller's query limits it to the newest message), or null when it selects nothing.
     */
    fun getLocalDateAndGroupIdOfThreadPending(query: SupportSQLiteQuery): LocalDateAndGroupIdOfThreadPending? {
        database.assertNotSuspendingTransaction()
        val c = database.query(query)
        try {
            if (!c.moveToFirst()) return null
            val date = c.getColumnIndexOrThrow("local_date")
            val group = c.getColumnIndexOrThrow("group_id")
            return LocalDateAndGroupIdOfThreadPending(
                if (c.isNull(date)) null else c.getString(date),
                if (c.isNull(group)) null else c.getString(group)
            )
        } finally {
            c.close()
        }
    }

    private val updateAdapter = UpdateAdapter(database, 17, "_id")

    /** Writes every column of the message (matched by its local _id); returns the rows changed. */
    fun update(entity: MessageEntity): Int = database.update(updateAdapter, entity)

    /*
     * The messaging repository's shapes (app/messaging2). Their callback arguments name classes
     * that stand nowhere and are not used here. The message's local id is retryCount, as the
     * repository reads it back after saving; status is the column SchemaCallback.addMessagingColumns
     * adds, which the insert adapter does not bind, so it is written after the row.
     */

    /** Inserts the message and its status; returns the new local id (-1 when the insert failed). */
    fun insertMessage(message: MessageEntity, @Suppress("UNUSED_PARAMETER") callback: Any?): Long =
        insert(message).also { id -> if (id > 0) writeStatus(id, message.status) }

    /** Writes the message and its status; returns the rows changed. */
    fun updateMessage(@Suppress("UNUSED_PARAMETER") context: Context, message: MessageEntity, vararg callbacks: Any?): Int =
        update(message).also { rows ->
            val localId = message.retryCount
            if (rows > 0 && localId != null) writeStatus(localId.toLong(), message.status)
        }

    /** Deletes the message of its local id; returns the rows deleted (0 without a local id). */
    fun deleteMessage(@Suppress("UNUSED_PARAMETER") context: Context, message: MessageEntity, vararg callbacks: Any?): Int =
        message.retryCount?.let { delete(it.toString()) } ?: 0

    /** Deletes every message of the set by its local id; returns the rows deleted. */
    fun deleteMessages(messages: Set<MessageEntity>, vararg callbacks: Any?): Int =
        messages.sumOf { message -> message.retryCount?.let { delete(it.toString()) } ?: 0 }

    private fun writeStatus(localId: Long, status: Long) {
        database.writeRows("UPDATE messages SET status = ? WHERE _id = ?", arrayOf<Any?>(status, localId))
    }

    /**
     * Relation loaders of MessageQueryTask (filled in bulk after the key scan): the attachments of
     * the given attachment ids and the contacts of the given contact ids; an id with no row keeps null.
     */
    fun loadAttachments(attachmentsById: LongSparseArray<AttachmentEntity?>) {
        if (attachmentsById.isEmpty()) return
        val ids = Array<Any?>(attachmentsById.size()) { attachmentsById.keyAt(it) }
        database.readRows("SELECT * FROM attachments WHERE attachment_id IN (${placeholders(ids.size)})", ids) { c ->
            fun str(col: String) = opt(c, col) { c.getString(it) }
            fun num(col: String) = c.getLong(c.getColumnIndexOrThrow(col))
            AttachmentEntity(
                str("server_id"), num("type"), num("transfer_type"), str("attachment_mime_type"), str("original_path"),
                str("thumbnail_path"), num("attachment_size"), num("bytes_transfered"), num("attachment_status"),
                str("extra"), num("attachment_removed_reason"), str("request_id")
            ).also { it.sortOrder = c.getInt(c.getColumnIndexOrThrow("attachment_id")) }
        }.forEach { attachmentsById.put(it.sortOrder!!.toLong(), it) }
    }

    fun loadContacts(contactsById: LongSparseArray<ContactEntity?>) {
        if (contactsById.isEmpty()) return
        val ids = Array<Any?>(contactsById.size()) { contactsById.keyAt(it) }
        database.readRows("SELECT * FROM contacts WHERE _id IN (${placeholders(ids.size)})", ids) { readContactRow(it) }
            .forEach { contact -> contact.contactIndex?.let { contactsById.put(it.toLong(), contact) } }
    }


    /** Relation loader of MessageQueryTask: the sender / impacted phones (with their contact) by number. */
    fun loadPhones(phonesByNumber: ArrayMap<String, PhoneWithContact?>) = database.loadPhonesWithContact(phonesByNumber)

    /** Relation loader of MessageQueryTask: the call sessions of each message (voip_session.ref_message_id). */
    fun loadMembers(sessionsByMessageId: LongSparseArray<ArrayList<VoipSessionEntity>>) {
        if (sessionsByMessageId.isEmpty()) return
        val ids = Array<Any?>(sessionsByMessageId.size()) { sessionsByMessageId.keyAt(it) }
        database.readRows("SELECT * FROM voip_session WHERE ref_message_id IN (${placeholders(ids.size)})", ids) { readVoipSessionRow(it) }
            .forEach { session -> session.refMessageId?.let { sessionsByMessageId.get(it.toLong())?.add(session) } }
    }
}
