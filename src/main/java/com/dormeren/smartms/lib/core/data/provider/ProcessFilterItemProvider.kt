package com.dormeren.smartms.lib.core.data.provider

import android.database.sqlite.SQLiteException
import android.util.Pair
import app.contacts.LocalDao
import app.media.StringUtil
import com.dormeren.smartms.lib.core.data.item.ProcessFilterItem
import com.dormeren.smartms.lib.core.data.provider.cache.ItemCache
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment
import database.DatabaseProvider
import database.QueryBuilder

/**
 * The process filter role of the R8-merged [ProcessFilterDataProvider] (whose other roles are
 * media-codec, emoji, Giphy and messenger internals): reads the saved filters of a process tab
 * from the process_filter table and keeps them in an item cache. One instance, built on first use.
 */
class ProcessFilterItemProvider private constructor() {

    private val cache = ItemCache(ProcessFilterItem::class.java, 100L)

    companion object {

        @Volatile
        private var instance: ProcessFilterItemProvider? = null

        @JvmStatic
        fun getInstance(): ProcessFilterItemProvider =
            instance ?: synchronized(ProcessFilterItemProvider::class.java) {
                instance ?: ProcessFilterItemProvider().also {
                    Logger.i(Pair.create("ProcessFilterDataProvider", "getInstance"), "APPLICATION",
                        "initialize ProcessFilterDataProvider singleton")
                    instance = it
                }
            }
    }

    /** Empties the filter cache (the SDK's cache reset on sign-out). */
    fun resetCache() {
        cache.reset()
    }

    /**
     * The first filter of the tab whose type is one of [selectedList] (any type when none is
     * given), cached when it has an id; null when there is none.
     */
    fun getProcessFilter(processTab: Int, vararg selectedList: Int): ProcessFilterItem? {
        val database = DatabaseProvider.getDatabase(SdkEnvironment.sdkState.context)
        val query = QueryBuilder("process_filter")
        query.distinct = true
        query.columns = LocalDao.processFilterColumns
        var types = ""
        selectedList.forEach { _ -> types = if (types.isEmpty()) "type = ?" else "$types OR type = ?" }
        query.selection = if (types.isEmpty()) "process_tab = ?" else "process_tab = ? AND ($types) "
        query.selectionArgs = (listOf(processTab.toString()) + selectedList.map { it.toString() }).toTypedArray()
        var item: ProcessFilterItem? = null
        database.query(query.build())?.use { cursor ->
            if (cursor.moveToNext()) {
                item = ProcessFilterItem(cursor)
            }
        }
        item?.let { if (!StringUtil.isEmpty(it.id)) cache.put(it.id, it) }
        return item
    }

    /**
     * Every filter of the tab, each cached by id; null when there is none or the query failed.
     */
    fun getProcessFilters(processTab: Int): ArrayList<ProcessFilterItem>? {
        val database = DatabaseProvider.getDatabase(SdkEnvironment.sdkState.context)
        var processFilterList: ArrayList<ProcessFilterItem>? = null
        try {
            val query = QueryBuilder("process_filter")
            query.columns = arrayOf("_id", "process_tab", "type", "data")
            query.selection = "process_tab=?"
            query.selectionArgs = arrayOf(processTab.toString())
            database.query(query.build())?.use { cursor ->
                while (cursor.moveToNext()) {
                    val list = processFilterList ?: ArrayList<ProcessFilterItem>().also { processFilterList = it }
                    list.add(ProcessFilterItem(cursor))
                }
            }
        } catch (e: SQLiteException) {
            Logger.w(Pair.create("ProcessFilterDataProvider", "getProcessFilters"), "MY_BUSINESS", "process filters query failed", e)
        }
        processFilterList?.forEach { if (!StringUtil.isEmpty(it.id)) cache.put(it.id, it) }
        return processFilterList
    }
}
