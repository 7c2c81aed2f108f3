package com.dormeren.smartms.lib.core.data.db.room.dao

import android.database.Cursor
import androidx.room.RoomDatabase
import app.data.entity.RoleIconEntity
import app.db.insert.MultiTableInsertAdapter

/** DAO of the role_icon table. */
class RoleIconDao(@JvmField val database: RoomDatabase) {
    /** "INSERT OR REPLACE INTO role_icon": a role icon with a known role_icon_id replaces the stored one. */
    private val insertAdapter = MultiTableInsertAdapter(database, 6)

    private fun Cursor.toRoleIconEntity(): RoleIconEntity = RoleIconEntity(
        getInt(getColumnIndexOrThrow("_id")),
        getLong(getColumnIndexOrThrow("role_icon_id")),
        getString(getColumnIndexOrThrow("name")) ?: "",
        getString(getColumnIndexOrThrow("picture")),
        getString(getColumnIndexOrThrow("last_modification_date")) ?: "",
        getString(getColumnIndexOrThrow("picture_timestamp")) ?: "0"
    )

    fun getAllRoleIcons(): List<RoleIconEntity> =
        database.readRows("SELECT * FROM role_icon", emptyArray()) { it.toRoleIconEntity() }

    fun getRoleIconById(roleIconId: Int): RoleIconEntity? =
        database.readRows("SELECT * FROM role_icon WHERE role_icon_id = ? LIMIT 1", arrayOf(roleIconId)) { it.toRoleIconEntity() }
            .firstOrNull()

    /** Sets the picture timestamp of one role icon (the download time once its picture is stored); returns the rows changed. */
    fun updateRoleIconPictureTimeStamp(time: Long, roleIconId: Int): Int =
        database.writeRows("UPDATE role_icon SET picture_timestamp = ? WHERE role_icon_id = ?", arrayOf(time.toString(), roleIconId))

    /** The role icons whose picture is still to be downloaded: timestamp -1, as RoleIconSyncJob marks them. */
    fun getRoleIconsToBeDownloaded(): List<RoleIconEntity> =
        database.readRows("SELECT * FROM role_icon WHERE picture_timestamp = '-1'", emptyArray()) { it.toRoleIconEntity() }

    /** Deletes the given role icons (by role_icon_id); returns the rows deleted. */
    fun deleteRoleIconList(list: List<RoleIconEntity>): Int =
        if (list.isEmpty()) 0
        else database.writeRows(
            "DELETE FROM role_icon WHERE role_icon_id IN (${placeholders(list.size)})",
            list.map { it.roleIconId }.toTypedArray()
        )

    /** Inserts or replaces the role icons in one transaction; their row ids. */
    fun insertAllRoleIcons(list: List<RoleIconEntity>): List<Long> {
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            val ids = list.map { insertAdapter.insertAndReturnId(it) }
            database.setTransactionSuccessful()
            return ids
        } finally {
            database.endTransaction()
        }
    }
}
