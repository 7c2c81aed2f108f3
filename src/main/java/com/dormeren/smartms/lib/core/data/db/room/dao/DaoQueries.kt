package com.dormeren.smartms.lib.core.data.db.room.dao

import android.database.Cursor
import androidx.room.RoomDatabase
import androidx.sqlite.db.SimpleSQLiteQuery

/**
 * Shared read and write steps of the hand-written DAOs (Room's processor does not run here): every
 * query takes its values as bound arguments and closes its cursor.
 */
internal inline fun <T> RoomDatabase.readRows(sql: String, args: Array<Any?>, row: (Cursor) -> T): List<T> {
    assertNotSuspendingTransaction()
    val cursor = query(SimpleSQLiteQuery(sql, args))
    try {
        val result = ArrayList<T>(cursor.count)
        while (cursor.moveToNext()) result.add(row(cursor))
        return result
    } finally {
        cursor.close()
    }
}

/** Runs one write statement inside a transaction and returns the number of rows it changed. */
internal fun RoomDatabase.writeRows(sql: String, args: Array<Any?>): Int {
    assertNotSuspendingTransaction()
    val statement = compileStatement(sql)
    args.forEachIndexed { i, value ->
        when (value) {
            null -> statement.bindNull(i + 1)
            is Long -> statement.bindLong(i + 1, value)
            is Int -> statement.bindLong(i + 1, value.toLong())
            is Boolean -> statement.bindLong(i + 1, if (value) 1L else 0L)
            is Double -> statement.bindDouble(i + 1, value)
            is Float -> statement.bindDouble(i + 1, value.toDouble())
            else -> statement.bindString(i + 1, value.toString())
        }
    }
    beginTransaction()
    try {
        val changed = statement.executeUpdateDelete()
        setTransactionSuccessful()
        return changed
    } finally {
        endTransaction()
    }
}

/** "?,?,?" for an IN list of n values. */
internal fun placeholders(n: Int): String = List(n) { "?" }.joinToString(",")
