package com.dormeren.smartms.lib.core.data.db.room.dao

import androidx.room.CoroutinesRoom
import androidx.room.RoomSQLiteQuery
import app.data.entity.SystemFavoriteContact
import app.contacts.query.CountOrInsertTask
import app.database.queries.SysFavoriteContactsQuery
import kotlinx.coroutines.flow.Flow

/**
 * Every stored favorite, emitted again whenever sys_favorite_contact changes. The row reader is the
 * generated one QueryTask holds (kind 2: _id, sys_contact_id, phone_number).
 */
@Suppress("UNCHECKED_CAST")
fun SysFavoriteContactDao.fetchAllFavorite(): Flow<List<SystemFavoriteContact>> =
    CoroutinesRoom.createFlow(
        db, false, arrayOf("sys_favorite_contact"),
        SysFavoriteContactsQuery(this, RoomSQLiteQuery.acquire("SELECT * FROM sys_favorite_contact", 0))
    ) as Flow<List<SystemFavoriteContact>>

/** Stores the favorite; returns its row id (CountOrInsertTask mode 0 runs the insert adapter). */
suspend fun SysFavoriteContactDao.insertFavoriteContact(favorite: SystemFavoriteContact): Long =
    CoroutinesRoom.execute(db, true, CountOrInsertTask(this, favorite, 0)) as Long

/** Deletes the favorite row; returns the rows deleted (CountOrInsertTask mode 1 runs the delete adapter). */
suspend fun SysFavoriteContactDao.deleteContactTable(favorite: SystemFavoriteContact): Int =
    CoroutinesRoom.execute(db, true, CountOrInsertTask(this, favorite, 1)) as Int
