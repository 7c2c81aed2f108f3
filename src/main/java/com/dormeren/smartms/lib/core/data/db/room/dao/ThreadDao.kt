package com.dormeren.smartms.lib.core.data.db.room.dao

import android.util.Pair
import androidx.room.CoroutinesRoom
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteQuery
import java.util.concurrent.Callable
import kotlinx.coroutines.flow.Flow
import app.data.entity.MessageEntity
import app.data.entity.PhoneNumberWithEmergencyAlert
import app.data.entity.ThreadEntity
import app.db.insert.MultiTableInsertAdapter

/** DAO of the threads (conversations) table; the database fills its db and insert adapter. */
class ThreadDao {
    lateinit var db: RoomDatabase
    lateinit var insertAdapter: MultiTableInsertAdapter

    fun insert(entity: ThreadEntity): Long {
        db.assertNotSuspendingTransaction()
        db.beginTransaction()
        try {
            val id = insertAdapter.insertAndReturnId(entity)
            writeAddedColumns(entity, id)
            db.setTransactionSuccessful()
            return id
        } finally {
            db.endTransaction()
        }
    }

    /**
     * The alert level of each of these alerters (threads.alerter_number) whose emergency alert is
     * pending or processing (emergency_alert_state 1 or 3), read again on each change of the
     * threads table.
     */
    fun getEmergencyThreadAlertLevelFor(phoneNumbers: List<String>): Flow<List<Pair<String, Int?>>> =
        CoroutinesRoom.createFlow(db, false, arrayOf("threads"), Callable {
            if (phoneNumbers.isEmpty()) emptyList() else db.readRows(
                "SELECT alerter_number, emergency_alert_level FROM threads WHERE alerter_number IN (${placeholders(phoneNumbers.size)}) AND emergency_alert_state IN (1, 3)",
                phoneNumbers.toTypedArray<Any?>()
            ) { c -> Pair.create(c.getString(0), if (c.isNull(1)) null else c.getInt(1)) }
        })

    /**
     * The alerter numbers and alert levels of the threads whose emergency alert is pending or
     * processing (emergency_alert_state 1 or 3); a thread without alerter number is left out.
     */
    fun getPhoneNumberWithEmergencyAlert(): List<PhoneNumberWithEmergencyAlert> =
        db.readRows("SELECT alerter_number, emergency_alert_level FROM threads WHERE alerter_number IS NOT NULL AND emergency_alert_state IN (1, 3)", arrayOf()) { c ->
            PhoneNumberWithEmergencyAlert(c.getString(0), if (c.isNull(1)) 0 else c.getInt(1))
        }

    /** Deletes the conversation of the given thread id. */
    fun deleteAll(threadId: String): Int = db.writeRows("DELETE FROM threads WHERE thread_id =?", arrayOf(threadId))

    /**
     * Marks the conversation read: its given messages (by uuid) and missed calls (by voip session
     * id) are flagged read and its unread counters are reset, all in one transaction. onSuccess
     * runs after the commit, onError when a write throws.
     */
    fun markConversationAsRead(
        conversationId: Int,
        messageUuids: List<String?>?,
        voipSessionIds: List<Int>?,
        onSuccess: () -> Unit,
        onError: () -> Unit
    ) {
        try {
            db.beginTransaction()
            try {
                if (!messageUuids.isNullOrEmpty()) {
                    db.writeRows("UPDATE messages SET read = 1 WHERE uuid IN (${placeholders(messageUuids.size)})", messageUuids.toTypedArray())
                }
                if (!voipSessionIds.isNullOrEmpty()) {
                    db.writeRows("UPDATE voip_session SET read = 1 WHERE voip_session_id IN (${placeholders(voipSessionIds.size)})", voipSessionIds.toTypedArray())
                }
                db.writeRows("UPDATE threads SET  unread_mgm_count = 0 ,  unread_count = 0  WHERE thread_id = ?", arrayOf(conversationId))
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } catch (e: RuntimeException) {
            onError()
            return
        }
        onSuccess()
    }

    /**
     * Marks the given messages read (matched by uuid, as markConversationAsRead does; those already
     * read are left alone) and takes them off their conversations' unread counters (unread_count
     * and unread_mgm_count, never below 0), in one transaction. Then onMessagesUpdated gets the
     * local ids (_id) of the messages marked read and onThreadsUpdated the ids of the conversations
     * changed (both empty when nothing was unread).
     */
    fun updateConversationsWithMessages(
        messages: List<MessageEntity>,
        onMessagesUpdated: (List<String>) -> Unit,
        onThreadsUpdated: (List<String>) -> Unit
    ) {
        val uuids = messages.mapNotNull { it.uuid }
        val messageIds = ArrayList<String>()
        val readByThread = LinkedHashMap<Long, Int>()
        if (uuids.isNotEmpty()) {
            db.beginTransaction()
            try {
                db.readRows(
                    "SELECT _id, ref_thread_id FROM messages WHERE read <> 1 AND uuid IN (${placeholders(uuids.size)})",
                    uuids.toTypedArray<Any?>()
                ) { c ->
                    messageIds.add(c.getLong(0).toString())
                    if (!c.isNull(1)) readByThread[c.getLong(1)] = (readByThread[c.getLong(1)] ?: 0) + 1
                }
                if (messageIds.isNotEmpty()) {
                    db.writeRows("UPDATE messages SET read = 1 WHERE _id IN (${placeholders(messageIds.size)})", messageIds.toTypedArray<Any?>())
                }
                for ((threadId, count) in readByThread) {
                    db.writeRows(
                        "UPDATE threads SET unread_count = MAX(unread_count - ?, 0), unread_mgm_count = MAX(unread_mgm_count - ?, 0) WHERE thread_id = ?",
                        arrayOf(count, count, threadId)
                    )
                }
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        }
        onMessagesUpdated(messageIds)
        onThreadsUpdated(readByThread.keys.map { it.toString() })
    }

    private val updateAdapter by lazy { UpdateAdapter(db, 16, "thread_id") }

    /** Writes every column of the conversation (matched by its thread id); returns the rows changed. */
    fun update(entity: ThreadEntity): Int = db.update(updateAdapter, entity).also { if (it > 0) writeAddedColumns(entity) }

    /**
     * The messaging columns SchemaCallback.addMessagingColumns adds, which the insert adapter
     * (MultiTableInsertAdapter kind 16) does not bind: written after the row insert or update.
     */
    private fun writeAddedColumns(entity: ThreadEntity) {
        writeAddedColumns(entity, entity.id)
    }

    private fun writeAddedColumns(entity: ThreadEntity, threadId: Any?) {
        db.writeRows(
            "UPDATE threads SET process_id = ?, client_type = ?, restricted = ?, conversation_sub_type = ?, " +
                "invite_allowed = ?, in_active_list = ?, is_read_only = ?, admin_only_posting = ?, is_admin = ? WHERE thread_id = ?",
            arrayOf<Any?>(entity.processId, entity.clientType, entity.restricted, entity.conversationSubType, entity.inviteAllowed,
                entity.inActiveList, entity.isReadOnly, entity.adminOnlyPosting, entity.isAdmin, threadId)
        )
    }

    /** The conversation of the given thread id, or null. */
    fun findById(threadId: Int?): ThreadEntity? =
        db.readRows("SELECT * FROM threads WHERE thread_id = ? LIMIT 1", arrayOf(threadId)) { readThreadRow(it) }.firstOrNull()

    /** The threads rows the query selects. */
    fun getThreads(query: SupportSQLiteQuery): List<ThreadEntity>? {
        db.assertNotSuspendingTransaction()
        val cursor = db.query(query)
        try {
            val result = ArrayList<ThreadEntity>(cursor.count)
            while (cursor.moveToNext()) result.add(readThreadRow(cursor))
            return result
        } finally {
            cursor.close()
        }
    }

    /** Writes the emergency alert state of the thread; returns the rows changed. */
    fun updateEmergencyAlertState(state: Int, threadId: Int): Int =
        db.writeRows("UPDATE threads SET emergency_alert_state = ? WHERE thread_id = ?", arrayOf(state, threadId))

    /** The conversation of the given group id, or null. */
    fun findByGroupId(groupId: String?): ThreadEntity? =
        db.readRows("SELECT * FROM threads WHERE group_id = ? LIMIT 1", arrayOf(groupId)) { readThreadRow(it) }.firstOrNull()

    /** The conversation of the call session with this session id (voip_session.ref_thread_id), or null. */
    fun getThreadBySessionId(sessionId: String): ThreadEntity? =
        db.readRows(
            "SELECT threads.* FROM threads INNER JOIN voip_session ON voip_session.ref_thread_id = threads.thread_id WHERE voip_session.session_id = ? LIMIT 1",
            arrayOf(sessionId)
        ) { readThreadRow(it) }.firstOrNull()

    /** The first threads row the query selects, or null. */
    fun searchThread(query: SupportSQLiteQuery): ThreadEntity? = getThreads(query)?.firstOrNull()

    /** Deletes the thread of the given id; returns the rows deleted. */
    fun deleteThread(threadId: String?): Int =
        db.writeRows("DELETE FROM threads WHERE thread_id = ?", arrayOf(threadId))
}
