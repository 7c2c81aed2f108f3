package com.dormeren.smartms.lib.core.data.db.room.dao

import androidx.room.RoomDatabase
import app.data.entity.PhonesEntity
import app.db.insert.MultiTableInsertAdapter
import app.message.db.SqlStatement

/** DAO of the phones table. */
class PhoneDao(@JvmField val database: RoomDatabase) {
    private val insertAdapter = MultiTableInsertAdapter(database, 23)

    /** "DELETE FROM phones WHERE admin =1": the admin (keyword recipient) phones, replaced when a new keyword list comes. */
    @JvmField
    val deleteAllStatement = SqlStatement(database, 10)

    /** "UPDATE phones SET sync = 0": every phone to be synchronized again. */
    @JvmField
    val updateAllNotSyncedStatement = SqlStatement(database, 8)

    /** Inserts the row and returns its new row id (-1 when the insert failed). */
    fun insert(entity: PhonesEntity): Long {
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

    private val updateAdapter = UpdateAdapter(database, 23, "_id")

    /** Writes every column of the phone (matched by its local _id); returns the rows changed. */
    fun update(entity: PhonesEntity): Int = database.update(updateAdapter, entity)
}
