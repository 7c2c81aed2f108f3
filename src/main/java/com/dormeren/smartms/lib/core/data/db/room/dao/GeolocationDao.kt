package com.dormeren.smartms.lib.core.data.db.room.dao

import androidx.room.RoomDatabase
import app.data.entity.GeolocationEntity
import app.db.insert.MultiTableInsertAdapter

/** DAO of the geolocation table (the last known positions of the tracked participants). */
class GeolocationDao(@JvmField val database: RoomDatabase) {
    private val insertAdapter = MultiTableInsertAdapter(database, 12)

    /** Inserts (or replaces) the positions; returns the row id of each, in the list's order. */
    fun insert(entities: List<GeolocationEntity>): List<Long?> {
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            @Suppress("UNCHECKED_CAST")
            val ids = insertAdapter.insertAndReturnIdsList(entities) as List<Long?>
            database.setTransactionSuccessful()
            return ids
        } finally {
            database.endTransaction()
        }
    }
}
