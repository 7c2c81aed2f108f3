package com.dormeren.smartms.lib.core.data.db.room.dao

import androidx.collection.ArrayMap
import androidx.lifecycle.LiveData
import androidx.room.CoroutinesRoom
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.sqlite.db.SupportSQLiteQuery
import androidx.sqlite.db.SupportSQLiteStatement
import app.category.TemplateQueryCallable
import app.db.insert.MultiTableInsertAdapter
import app.data.entity.ProcessTemplateEntity
import app.data.entity.TemplateApiHolder
import app.data.entity.TemplateCategoryEntity
import app.message.db.SqlStatement
import java.util.concurrent.Callable
import kotlinx.coroutines.flow.Flow

/**
 * DAO of the process_templates table: templates with their category (the rows are read by the
 * generated callable TemplateQueryCallable kind 0, which loads the categories through
 * populateCategories).
 */
class TemplateDao(@JvmField val database: RoomDatabase) {
    private val updateAdapter = UpdateAdapter(database, 19, "template_uuid")

    /** INSERT OR REPLACE of a process_templates row (the template sync inserts inside its own transaction). */
    @JvmField
    val insertAdapter = MultiTableInsertAdapter(database, 19)

    /** DELETE of a process_templates row by its primary key template_uuid (handle / handleMultiple). */
    @JvmField
    val deleteAdapter = MultiTableDeleteOrUpdateAdapter(database, 8)
    private val favoriteRanksUp = SqlStatement(database, 2)
    private val favoriteRanksDown = SqlStatement(database, 3)

    /** The templates (with their category) of a query over process_templates. */
    @Suppress("UNCHECKED_CAST")
    fun getTemplates(query: SupportSQLiteQuery): List<TemplateApiHolder>? =
        TemplateQueryCallable(this, query, 0).call() as List<TemplateApiHolder>?

    /** getTemplates as a flow, read again on each change of the templates or categories. */
    fun getTemplatesAsFlow(query: SupportSQLiteQuery): Flow<List<TemplateApiHolder>> =
        CoroutinesRoom.createFlow(database, true, arrayOf("process_templates", "category"), Callable { getTemplates(query).orEmpty() })

    /** getTemplates as LiveData, read again on each change of the templates or categories. */
    fun getTemplatesAsLiveData(query: SupportSQLiteQuery): LiveData<List<TemplateApiHolder>> =
        database.invalidationTracker.createLiveData(arrayOf("process_templates", "category"), true, Callable { getTemplates(query).orEmpty() })

    /** The template of the given uuid with its category, or null. */
    fun getTemplateByUuid(templateUuid: String?): TemplateApiHolder? {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM process_templates WHERE template_uuid = ? LIMIT 1", 1)
        if (templateUuid == null) query.bindNull(1) else query.bindString(1, templateUuid)
        return getTemplates(query)?.firstOrNull()
    }

    /** The favorite templates, by favorite rank. */
    fun getFavoriteTemplates(): List<TemplateApiHolder> =
        getTemplates(RoomSQLiteQuery.acquire("SELECT * FROM process_templates WHERE favorite_set = 1 ORDER BY favorite_rank", 0)).orEmpty()

    /** Writes every column of the template (matched by its uuid); returns the rows changed. */
    fun updateTemplate(entity: ProcessTemplateEntity): Int = database.update(updateAdapter, entity)

    /** Shifts every favorite down one rank, making room at rank 0 for a new favorite. */
    fun updateFavoriteRanksOnAdd(): Int = execute(favoriteRanksUp) {}

    /** Closes the gap a removed favorite leaves: the favorites ranked after it move up one. */
    fun updateFavoriteRanksOnRemove(removedRank: Long): Int = execute(favoriteRanksDown) { it.bindLong(1, removedRank) }

    private inline fun execute(statement: SharedSQLiteStatement, bind: (SupportSQLiteStatement) -> Unit): Int {
        database.assertNotSuspendingTransaction()
        val stmt = statement.acquire()
        bind(stmt)
        database.beginTransaction()
        try {
            val rows = stmt.executeUpdateDelete()
            database.setTransactionSuccessful()
            return rows
        } finally {
            database.endTransaction()
            statement.release(stmt)
        }
    }

    /** Relation loader of the template readers: the categories of these category uuids (a key not found stays null). */
    fun populateCategories(categoriesByUuid: ArrayMap<String, TemplateCategoryEntity?>) {
        if (categoriesByUuid.isEmpty()) return
        val uuids = Array<Any?>(categoriesByUuid.size) { categoriesByUuid.keyAt(it) }
        database.readRows("SELECT * FROM category WHERE category_uuid IN (${placeholders(uuids.size)})", uuids) { readCategoryRow(it) }
            .forEach { categoriesByUuid[it.categoryUuid] = it }
    }
}
