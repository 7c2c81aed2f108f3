package com.dormeren.smartms.lib.core.data.db.room.dao

import android.database.Cursor
import androidx.lifecycle.LiveData
import androidx.room.CoroutinesRoom
import androidx.room.RoomDatabase
import app.data.entity.TemplateCategoryEntity
import java.util.concurrent.Callable
import kotlinx.coroutines.flow.Flow

/** DAO of the category table (the template categories); callers may also run their own queries through its database. */
class CategoryDao(@JvmField val database: RoomDatabase) {

    /** The category of the given uuid, or null. */
    fun getCategoryByUuid(categoryUuid: String?): TemplateCategoryEntity? =
        database.readRows("SELECT * FROM category WHERE category_uuid = ? LIMIT 1", arrayOf(categoryUuid)) { readCategoryRow(it) }.firstOrNull()

    /** Every category. */
    fun getAllCategories(): List<TemplateCategoryEntity>? =
        database.readRows("SELECT * FROM category", emptyArray()) { readCategoryRow(it) }

    /** Every category, read again on each change of the category table. */
    val all: LiveData<List<TemplateCategoryEntity>>
        get() = database.invalidationTracker.createLiveData(arrayOf("category"), false, Callable { getAllCategories().orEmpty() })

    /** Every category as a flow, read again on each change of the category table. */
    fun getAllAsFlow(): Flow<List<TemplateCategoryEntity>> =
        CoroutinesRoom.createFlow(database, false, arrayOf("category"), Callable { getAllCategories().orEmpty() })
}

/** Reads the category row under the cursor. */
internal fun readCategoryRow(c: Cursor): TemplateCategoryEntity =
    TemplateCategoryEntity(
        c.getString(c.getColumnIndexOrThrow("category_uuid")),
        c.getInt(c.getColumnIndexOrThrow("is_default")),
        c.getString(c.getColumnIndexOrThrow("category_name"))
    ).also { it.id = c.getInt(c.getColumnIndexOrThrow("_id")) }
