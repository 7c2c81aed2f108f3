package com.dormeren.smartms.lib.core.data.db.room.dao

import androidx.room.RoomDatabase
import app.data.entity.ProcessFilterEntity
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.ProcessFilterData

/** DAO of the process_filter table. */
class ProcessFilterDao(@JvmField val database: RoomDatabase) {

    /** The tab's filters of the given types (as app.category.CompositeCallback.getFiltersByTabAndTypes reads them). */
    fun fetch(processTab: Int, types: IntArray): List<ProcessFilterEntity> =
        read("SELECT * FROM process_filter WHERE process_tab = ? AND type IN (${placeholders(types.size)})", (listOf<Any?>(processTab) + types.toList()).toTypedArray())

    fun getFiltersForTab(processTab: Int): List<ProcessFilterEntity> =
        read("SELECT * FROM process_filter WHERE process_tab = ?", arrayOf(processTab))

    private fun read(sql: String, args: Array<Any?>): List<ProcessFilterEntity> =
        database.readRows(sql, args) { c ->
            ProcessFilterEntity(
                if (c.isNull(c.getColumnIndexOrThrow("_id"))) null else c.getInt(c.getColumnIndexOrThrow("_id")),
                c.getLong(c.getColumnIndexOrThrow("process_tab")),
                c.getLong(c.getColumnIndexOrThrow("type")),
                c.getString(c.getColumnIndexOrThrow("data"))
            )
        }

    fun countFiltersForTab(processTab: Int): Int =
        database.readRows("SELECT COUNT(*) FROM process_filter WHERE process_tab = ?", arrayOf(processTab)) { it.getInt(0) }
            .firstOrNull() ?: 0

    /** Deletes the rows by their _id; returns how many went. */
    fun delete(entities: List<ProcessFilterEntity>): Int {
        val ids = entities.mapNotNull { it._id }
        if (ids.isEmpty()) return 0
        return database.writeRows("DELETE FROM process_filter WHERE _id IN (${placeholders(ids.size)})", ids.toTypedArray())
    }

    /**
     * Stores the tab's filter of one type: a tab keeps one filter per type, so the tab/type's
     * earlier row is replaced (data is the filter's String form).
     */
    fun addFilter(filter: ProcessFilterData) {
        database.runInTransaction {
            database.writeRows(
                "DELETE FROM process_filter WHERE process_tab = ? AND type = ?",
                arrayOf(filter.processTab, filter.type)
            )
            database.writeRows(
                "INSERT INTO process_filter (process_tab, type, data) VALUES (?, ?, ?)",
                arrayOf(filter.processTab, filter.type, filter.data as String?)
            )
        }
    }
}
