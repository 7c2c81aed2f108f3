package com.dormeren.smartms.lib.core.data.db.room.dao

import androidx.room.RoomDatabase
import app.data.entity.PckEntity
import app.db.insert.MultiTableInsertAdapter

/** DAO of the pck table (the recipients' private call keys). */
class PckDao(@JvmField val database: RoomDatabase) {
    private val insertAdapter = MultiTableInsertAdapter(database, 14)

    /** Inserts (or replaces) the key row and returns its row id. */
    fun insert(entity: PckEntity): Long {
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

    /**
     * The key row of a recipient's number (recipient_number, unique in the pck table), with its row
     * id, or null when none is stored.
     */
    fun getByRecipientNumber(number: String): PckEntity? =
        database.readRows("SELECT * FROM pck WHERE recipient_number = ? LIMIT 1", arrayOf<Any?>(number)) { c ->
            PckEntity(
                c.getString(c.getColumnIndexOrThrow("recipient_number")),
                c.getString(c.getColumnIndexOrThrow("recipient_fqdn")),
                c.getLong(c.getColumnIndexOrThrow("pck_timestamp")),
                c.getString(c.getColumnIndexOrThrow("pck_imessage_hash")),
                c.getString(c.getColumnIndexOrThrow("pck_value")),
                c.getString(c.getColumnIndexOrThrow("pck_id")),
                c.getString(c.getColumnIndexOrThrow("pck_rand"))
            ).also { it.pckDbId = c.getLong(c.getColumnIndexOrThrow("_id")) }
        }.firstOrNull()

    fun deleteAll() {
        database.writeRows("DELETE from pck", emptyArray())
    }
}
