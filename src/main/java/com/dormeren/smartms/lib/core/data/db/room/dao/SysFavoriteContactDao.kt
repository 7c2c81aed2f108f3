package com.dormeren.smartms.lib.core.data.db.room.dao

import androidx.room.RoomDatabase
import app.data.entity.SystemFavoriteContact
import app.db.insert.MultiTableInsertAdapter
import app.db.insert.SqlStatements

/** DAO of the sys_favorite_contact table; the database fills its adapter and statements. */
class SysFavoriteContactDao {
    lateinit var db: RoomDatabase
    lateinit var insertAdapter: MultiTableInsertAdapter
    lateinit var statement: SqlStatements
    lateinit var otherStatement: SqlStatements
    lateinit var deleteAdapter: MultiTableDeleteOrUpdateAdapter

    fun insert(favorite: SystemFavoriteContact): Long {
        db.assertNotSuspendingTransaction()
        db.beginTransaction()
        try {
            val id = insertAdapter.insertAndReturnId(favorite)
            db.setTransactionSuccessful()
            return id
        } finally {
            db.endTransaction()
        }
    }

    /** Deletes the favorite (by address book contact id and phone number); returns the rows deleted. */
    fun delete(favorite: SystemFavoriteContact): Int =
        db.writeRows(
            "DELETE FROM sys_favorite_contact WHERE sys_contact_id = ? AND phone_number = ?",
            arrayOf(favorite.systemContactId, favorite.phoneNumber)
        )
}
