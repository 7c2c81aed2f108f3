package com.dormeren.smartms.lib.core.data.db.room.dao

import androidx.room.RoomDatabase
import app.data.entity.FileInfoEntity
import app.db.insert.MultiTableInsertAdapter

/** DAO of the file_info table (path, name, mime type and size of a stored file). */
class FileInfoDao(@JvmField val database: RoomDatabase) {
    private val insertAdapter = MultiTableInsertAdapter(database, 10)

    fun getFileBlocking(path: String): FileInfoEntity? =
        database.readRows("SELECT * FROM file_info WHERE path = ? LIMIT 1", arrayOf(path)) { c ->
            val name = c.getColumnIndexOrThrow("name")
            FileInfoEntity(
                c.getInt(c.getColumnIndexOrThrow("id")),
                c.getString(c.getColumnIndexOrThrow("path")),
                if (c.isNull(name)) null else c.getString(name),
                c.getString(c.getColumnIndexOrThrow("mime_type")),
                c.getLong(c.getColumnIndexOrThrow("size"))
            )
        }.firstOrNull()

    fun insertFileBlocking(entity: FileInfoEntity): Long {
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

    fun deleteFile(path: String): Int = database.writeRows("DELETE FROM file_info where path=?", arrayOf(path))

    /** Deletes the file_info rows of these ids (none for a null or empty list). */
    fun deleteFiles(ids: List<Int>?): Int {
        if (ids.isNullOrEmpty()) return 0
        return database.writeRows("DELETE FROM file_info WHERE id IN (" + ids.joinToString(",") { "?" } + ")", Array<Any?>(ids.size) { ids[it] })
    }
}
