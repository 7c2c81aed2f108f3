package com.dormeren.smartms.lib.core.data.db.room.dao

import android.database.Cursor
import androidx.collection.ArrayMap
import androidx.lifecycle.LiveData
import androidx.room.CoroutinesRoom
import androidx.room.RoomDatabase
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteQuery
import app.data.entity.PhoneWithContact
import app.data.entity.ProcessApiHolder
import app.data.entity.ProcessEntity
import app.db.insert.MultiTableInsertAdapter
import java.util.concurrent.Callable
import kotlinx.coroutines.flow.Flow

/** DAO of the process table. */
class ProcessDao(@JvmField val database: RoomDatabase) {
    private val insertAdapter = MultiTableInsertAdapter(database, 20)

    /** Inserts the row and returns its new row id (-1 when the insert failed). */
    fun insert(entity: ProcessEntity): Long {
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

    private val updateAdapter = UpdateAdapter(database, 20, "process_uuid")

    /** Deletes processes by their uuid (LocalDao.deleteProcess, inside the database's transaction). */
    @JvmField
    val deletionAdapter = MultiTableDeleteOrUpdateAdapter(database, 7)

    /** Writes every column of the process (matched by its uuid); returns the rows changed. */
    fun update(entity: ProcessEntity): Int = database.update(updateAdapter, entity)

    /** Deletes the processes of the given uuids; returns the number of rows deleted. */
    fun deleteProcessesByUUID(processUuids: List<String>): Int =
        if (processUuids.isEmpty()) 0
        else database.writeRows(
            "DELETE FROM process WHERE process_uuid IN (${placeholders(processUuids.size)})",
            processUuids.toTypedArray()
        )

    /** The process of the given uuid, or null. */
    fun getProcess(processUuid: String?): ProcessEntity? =
        database.readRows("SELECT * FROM process WHERE process_uuid = ? LIMIT 1", arrayOf(processUuid)) { readRow(this, it) }.firstOrNull()


    /**
     * The process of the given uuid with its sender and owner (phone with contact, matched by
     * their numbers; null when no phone has that number), or null when no process has that uuid.
     */
    fun getProcessApiHolder(processUuid: String?): ProcessApiHolder? {
        val entity = getProcess(processUuid) ?: return null
        val phonesByNumber = ArrayMap<String, PhoneWithContact?>()
        entity.sender?.let { phonesByNumber[it] = null }
        entity.owner?.let { phonesByNumber[it] = null }
        loadContacts(phonesByNumber)
        return ProcessApiHolder(entity, entity.sender?.let { phonesByNumber[it] }, entity.owner?.let { phonesByNumber[it] })
    }

    /** Relation loader of the process readers (QueryTask kind 11): senders / owners (phone with contact) by number. */
    fun loadContacts(phonesByNumber: ArrayMap<String, PhoneWithContact?>) = database.loadPhonesWithContact(phonesByNumber)

    /** The processes the query selects (process rows), each with its sender and owner. */
    private fun readHolders(query: SupportSQLiteQuery): List<ProcessApiHolder> {
        val entities = ArrayList<ProcessEntity>()
        val cursor = database.query(query)
        try {
            while (cursor.moveToNext()) entities.add(readRow(this, cursor))
        } finally {
            cursor.close()
        }
        val phonesByNumber = ArrayMap<String, PhoneWithContact?>()
        for (entity in entities) {
            entity.sender?.let { phonesByNumber[it] = null }
            entity.owner?.let { phonesByNumber[it] = null }
        }
        loadContacts(phonesByNumber)
        return entities.map { ProcessApiHolder(it, it.sender?.let { n -> phonesByNumber[n] }, it.owner?.let { n -> phonesByNumber[n] }) }
    }

    /** The latest shared (sent at least once: current_version > 0) process of this template, or null. */
    fun getLastlySharedProcessInstanceByProcessTemplate(templateUuid: String?): ProcessApiHolder? =
        readHolders(SimpleSQLiteQuery(
            "SELECT * FROM process WHERE ref_template_uuid = ? AND current_version > 0 ORDER BY last_update_date DESC LIMIT 1",
            arrayOf<Any?>(templateUuid)
        )).firstOrNull()

    /** The query's processes, read again on each change of the process table. */
    fun observe(query: SupportSQLiteQuery): LiveData<List<ProcessApiHolder>> =
        database.invalidationTracker.createLiveData(arrayOf("process"), false, Callable { readHolders(query) })

    /** The query's processes as a flow, read again on each change of the process table. */
    fun observeAsFlow(query: SupportSQLiteQuery): Flow<List<ProcessApiHolder>> =
        CoroutinesRoom.createFlow(database, false, arrayOf("process"), Callable { readHolders(query) })

    /** The single number the query selects (a sum; null when SQL gives none), read again on each change of the process table. */
    fun getSumAsLiveData(query: SupportSQLiteQuery): LiveData<Int?> =
        database.invalidationTracker.createLiveData(arrayOf("process"), false, Callable { readNumber(query) })

    /** The single count the query selects, read again on each change of the process table. */
    fun getCountAsLiveData(query: SupportSQLiteQuery): LiveData<Int?> =
        database.invalidationTracker.createLiveData(arrayOf("process"), false, Callable { readNumber(query) })

    private fun readNumber(query: SupportSQLiteQuery): Int? {
        val cursor = database.query(query)
        try {
            return if (cursor.moveToFirst() && !cursor.isNull(0)) cursor.getInt(0) else null
        } finally {
            cursor.close()
        }
    }

    companion object {
        /** Reads the process row under the cursor (every column of the process table, as the generated reader does). */
        @JvmStatic
        fun readRow(dao: ProcessDao, c: Cursor): ProcessEntity {
            fun optString(col: String) = c.getColumnIndexOrThrow(col).let { if (c.isNull(it)) null else c.getString(it) }
            fun optInt(col: String) = c.getColumnIndexOrThrow(col).let { if (c.isNull(it)) null else c.getInt(it) }
            return ProcessEntity(
                c.getString(c.getColumnIndexOrThrow("process_uuid")),
                c.getString(c.getColumnIndexOrThrow("ref_template_uuid")),
                optString("label"),
                optString("icon"),
                c.getInt(c.getColumnIndexOrThrow("i_am_initiator")),
                optString("initiator"),
                optString("initiator_name"),
                optString("parent_process_id"),
                optString("creation_date"),
                c.getInt(c.getColumnIndexOrThrow("priority")),
                optInt("PriorityUsed"),
                c.getInt(c.getColumnIndexOrThrow("scheduled")),
                optString("scheduled_date"),
                c.getInt(c.getColumnIndexOrThrow("due")),
                optString("due_date"),
                c.getInt(c.getColumnIndexOrThrow("repeat")),
                c.getInt(c.getColumnIndexOrThrow("repeat_frequency")),
                optInt("repeat_value"),
                optString("repeat_on"),
                optString("repeat_end_date"),
                optString("participants"),
                optString("recipients"),
                optString("group_names"),
                optString("subscriber_names"),
                optString("status"),
                optString("sender"),
                optString("sender_name"),
                optString("last_update_date"),
                c.getInt(c.getColumnIndexOrThrow("owned")),
                optString("owner"),
                optString("owner_name"),
                optString("unread_versions"),
                c.getInt(c.getColumnIndexOrThrow("due_date_will_expire_notified")),
                c.getInt(c.getColumnIndexOrThrow("due_date_notified")),
                c.getInt(c.getColumnIndexOrThrow("box_type")),
                c.getInt(c.getColumnIndexOrThrow("tab")),
                c.getInt(c.getColumnIndexOrThrow("can_own")),
                c.getInt(c.getColumnIndexOrThrow("i_own")),
                optString("data_cache"),
                optInt("badge_number"),
                optString("removal_date"),
                optInt("removal_seen"),
                optString("autosave_last_date"),
                c.getInt(c.getColumnIndexOrThrow("current_version")),
                optInt("downloaded_version"),
                optInt("current_draft_version"),
                optInt("downloaded_draft_version"),
                optInt("has_local_changes"),
                optInt("sync_in_progress"),
                optString("local_conversation_id"),
                c.getInt(c.getColumnIndexOrThrow("last_repeat")),
                optString("parent_creation_date"),
                c.getInt(c.getColumnIndexOrThrow("sync_last_repeat_read")),
                c.getInt(c.getColumnIndexOrThrow("override_owner")),
                optString("previous_owner"),
                optString("previous_owner_name"),
                c.getInt(c.getColumnIndexOrThrow("sync_attachment_available")),
                optString("process_start_date"),
                optInt("progress_total_steps"),
                c.getInt(c.getColumnIndexOrThrow("escalation_level")),
                optString("next_escalation_date"),
                optString("recipient_not_allowed"),
                c.getInt(c.getColumnIndexOrThrow("seen_recipient_not_allowed")),
                c.getInt(c.getColumnIndexOrThrow("subversion")),
                optString("tag"),
                optString("participants_phones"),
                optString("participants_group_ids"),
                c.getInt(c.getColumnIndexOrThrow("process_infected"))
            ).also { it.extraInteger = optInt(if (c.getColumnIndex("_id") >= 0) "_id" else "alias_process_id") }
        }
    }
}
