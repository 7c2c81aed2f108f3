package com.dormeren.smartms.lib.core.data.db.room.dao

import androidx.room.RoomDatabase
import app.data.entity.AsyncHttpRequestEntity
import app.db.insert.MultiTableInsertAdapter

/** DAO of the HTTP requests kept to be sent later (mb_async_http_request). */
class AsyncHttpRequestDao(@JvmField val database: RoomDatabase) {
    /** "INSERT OR REPLACE INTO mb_async_http_request". */
    private val insertAdapter = MultiTableInsertAdapter(database, 0)

    /** Stores the request; its row id. */
    fun insert(request: AsyncHttpRequestEntity): Long {
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            val id = insertAdapter.insertAndReturnId(request)
            database.setTransactionSuccessful()
            return id
        } finally {
            database.endTransaction()
        }
    }

    /** Deletes the stored request (by its _id); returns the rows deleted. */
    fun delete(request: AsyncHttpRequestEntity): Int =
        database.writeRows("DELETE FROM mb_async_http_request WHERE _id = ?", arrayOf(request._id))
}
