package com.dormeren.smartms.lib.core.data.db.room.dao

import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import app.db.insert.MultiTableInsertAdapter

/**
 * Updates one row by its key with every column of the entity, binding the entity exactly as the
 * insert adapter of the same kind does: the statement is the insert's column list turned into
 * "SET col = ?n", and the key column's own parameter number is reused in the WHERE clause.
 */
class UpdateAdapter(database: RoomDatabase, insertKind: Int, private val keyColumn: String) :
    EntityDeletionOrUpdateAdapter<Any>(database) {
    private val insertAdapter = MultiTableInsertAdapter(database, insertKind)

    override fun createQuery(): String {
        val insert = insertAdapter.createQuery()
        val table = insert.substringAfter("INTO ").substringBefore(" (").trim()
        val columns = insert.substringAfter("(").substringBefore(")").split(",").map { it.trim() }
        val key = columns.indexOf("`$keyColumn`") + 1
        check(key > 0) { "$keyColumn is not a column of $table" }
        val set = columns.mapIndexed { i, column -> "$column = ?${i + 1}" }.joinToString(",")
        return "UPDATE OR ABORT $table SET $set WHERE `$keyColumn` = ?$key"
    }

    override fun bind(statement: SupportSQLiteStatement, entity: Any) = insertAdapter.bind(statement, entity)
}

/** Runs the update in a transaction and returns the number of rows changed. */
internal fun RoomDatabase.update(adapter: UpdateAdapter, entity: Any): Int {
    assertNotSuspendingTransaction()
    beginTransaction()
    try {
        val changed = adapter.handle(entity)
        setTransactionSuccessful()
        return changed
    } finally {
        endTransaction()
    }
}
