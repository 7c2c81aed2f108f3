package com.dormeren.smartms.lib.core.data.db.room.dao

import android.database.Cursor
import androidx.room.RoomDatabase
import app.data.entity.GmkEntity
import app.db.insert.MultiTableInsertAdapter

/**
 * DAO of the gmk table: one row per contact group with its KMS CUG timestamp and group master key
 * fields (cug_timestamp, gmk_imessage, gmk_value, gmk_id, gmk_rand, csb_id).
 */
class GmkDao(@JvmField val database: RoomDatabase) {
    private val insertAdapter = MultiTableInsertAdapter(database, 13)

    private fun Cursor.toGmk(): GmkEntity {
        fun str(col: String) = opt(this, col) { getString(it) }
        return GmkEntity(
            getInt(getColumnIndexOrThrow("contact_group_id")),
            getLong(getColumnIndexOrThrow("cug_timestamp")),
            str("gmk_imessage"), str("gmk_value"), str("gmk_id"), str("gmk_rand"), str("csb_id")
        )
    }

    fun getAll(): List<GmkEntity>? = database.readRows("SELECT * FROM gmk", emptyArray()) { it.toGmk() }

    fun getGroupIds(): List<Long>? =
        database.readRows("SELECT contact_group_id FROM gmk", emptyArray()) { it.getLong(0) }

    /** Groups whose key is still to fetch: reset timestamp (0) or no key stored yet. */
    fun getGroupIdsToUpdate(): List<Int>? =
        database.readRows("SELECT contact_group_id FROM gmk WHERE cug_timestamp = 0 OR gmk_value IS NULL", emptyArray()) { it.getInt(0) }

    fun getGmkByContactGroupId(contactGroupId: Int): GmkEntity? =
        database.readRows("SELECT * FROM gmk WHERE contact_group_id = ? LIMIT 1", arrayOf(contactGroupId)) { it.toGmk() }.firstOrNull()

    fun insertAll(entities: List<GmkEntity>) {
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            for (entity in entities) {
                database.writeRows("DELETE FROM gmk WHERE contact_group_id = ?", arrayOf(entity.groupId))
                insertAdapter.insert(entity)
            }
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    /** Writes the given rows (one per group) and deletes the rows of the given group ids, in one transaction. */
    fun upsertAndDelete(upserts: List<GmkEntity>, deletedGroupIds: List<Long>) {
        database.beginTransaction()
        try {
            insertAll(upserts)
            if (deletedGroupIds.isNotEmpty()) {
                database.writeRows(
                    "DELETE FROM gmk WHERE contact_group_id IN (${placeholders(deletedGroupIds.size)})",
                    deletedGroupIds.toTypedArray()
                )
            }
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    fun deleteDBData() {
        database.writeRows("DELETE from gmk", emptyArray())
    }
}
