package com.dormeren.smartms.lib.core.data.db.room.dao

import androidx.room.RoomDatabase
import app.data.entity.OperationalStatusEntity
import app.db.insert.MultiTableInsertAdapter

/** DAO of the operational_status table; the database fills its adapters when it creates it. */
class OperationalStatusDao {
    lateinit var db: RoomDatabase
    lateinit var insertAdapter: MultiTableInsertAdapter
    lateinit var deletionAdapter: MultiTableDeleteOrUpdateAdapter
    lateinit var updateAdapter: MultiTableDeleteOrUpdateAdapter

    private fun read(sql: String, args: Array<Any?>): List<OperationalStatusEntity> =
        db.readRows(sql, args) { c ->
            fun str(col: String) = opt(c, col) { c.getString(it) }
            val filter = c.getColumnIndexOrThrow("default_filter")
            OperationalStatusEntity(
                c.getInt(c.getColumnIndexOrThrow("_id")),
                c.getLong(c.getColumnIndexOrThrow("server_id")),
                c.getString(c.getColumnIndexOrThrow("code")),
                c.getString(c.getColumnIndexOrThrow("Label")),
                str("description"), str("color"),
                if (c.isNull(filter)) null else c.getLong(filter),
                c.getInt(c.getColumnIndexOrThrow("allowed"))
            )
        }

    fun getAllOperationalStatus(): List<OperationalStatusEntity> = read("SELECT * FROM operational_status", emptyArray())

    fun getAllowedOperationalStatus(): List<OperationalStatusEntity> =
        read("SELECT * FROM operational_status WHERE allowed = 1", emptyArray())

    /** The statuses of these server ids (null ids match nothing). */
    fun getOperationalStatusByServerIds(serverIds: List<Long?>): List<OperationalStatusEntity> {
        val ids = serverIds.filterNotNull()
        if (ids.isEmpty()) return emptyList()
        return read("SELECT * FROM operational_status WHERE server_id IN (${placeholders(ids.size)})", ids.toTypedArray<Any?>())
    }

    /** Deletes the statuses of these server ids; returns the number of rows deleted. */
    fun deleteOperationalStatusList(serverIds: List<Long>): Int {
        if (serverIds.isEmpty()) return 0
        return db.writeRows("DELETE FROM operational_status WHERE server_id IN (${placeholders(serverIds.size)})", serverIds.toTypedArray<Any?>())
    }

    fun getOperationalStatusByServerId(serverId: Long): OperationalStatusEntity? =
        read("SELECT * FROM operational_status WHERE server_id = ? LIMIT 1", arrayOf(serverId)).firstOrNull()
}
