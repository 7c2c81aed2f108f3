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

    fun deleteAll() {
        database.writeRows("DELETE from pck", emptyArray())
    }
}
