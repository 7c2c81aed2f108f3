package com.dormeren.smartms.lib.core.data.db.room.dao

import androidx.room.RoomDatabase
import app.data.entity.GeoLocationDataEntity
import app.db.insert.MultiTableInsertAdapter
import app.db.insert.SqlStatements

/** DAO of the geolocation_data table (positions kept until the server confirms them). */
class GeolocationDataDao(@JvmField val database: RoomDatabase) {
    private val insertAdapter = MultiTableInsertAdapter(database, 11)
    private val deletePendingStatement = SqlStatements(database, 16)

    fun insertGeolocationData(entity: GeoLocationDataEntity): Long {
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

    private fun read(sql: String, args: Array<Any?>): List<GeoLocationDataEntity> =
        database.readRows(sql, args) { c ->
            GeoLocationDataEntity(
                c.getLong(c.getColumnIndexOrThrow("timestamp")),
                c.getString(c.getColumnIndexOrThrow("user_data")),
                c.getString(c.getColumnIndexOrThrow("status")),
                c.getInt(c.getColumnIndexOrThrow("type"))
            ).also { it.id = c.getLong(c.getColumnIndexOrThrow("_id")) }
        }

    fun getPendingLocations(): List<GeoLocationDataEntity>? =
        read("SELECT * FROM geolocation_data WHERE status = 'pending' ORDER BY timestamp ASC", emptyArray())

    fun getConfirmedLocations(type: Int, timestamp: Long, ascending: Boolean, maxCount: Int): List<GeoLocationDataEntity>? =
        read(
            "SELECT * FROM geolocation_data WHERE status != 'pending' AND type = ? AND timestamp > ? ORDER BY timestamp " +
                (if (ascending) "ASC" else "DESC") + " LIMIT ?",
            arrayOf(type, timestamp, maxCount)
        )

    /**
     * The next batch to send: up to [maxCount] confirmed rows of [type] stored up to [timestamp]
     * (the recorded send time), oldest first.
     */
    fun getBatchEntities(timestamp: Long, type: Int, maxCount: Int): List<GeoLocationDataEntity>? =
        read(
            "SELECT * FROM geolocation_data WHERE status != 'pending' AND type = ? AND timestamp <= ? ORDER BY timestamp ASC LIMIT ?",
            arrayOf(type, timestamp, maxCount)
        )

    /** Deletes the rows of the given timestamps (a batch handed to SIP); returns the rows deleted. */
    fun deleteSentTimestamps(timestamps: List<Long>): Int {
        if (timestamps.isEmpty()) return 0
        return database.writeRows(
            "DELETE FROM geolocation_data WHERE timestamp IN (" + timestamps.joinToString(",") { "?" } + ")",
            timestamps.toTypedArray<Any?>()
        )
    }

    /**
     * Deletes the positions still pending (status 'pending': taken while a beacon event was
     * unconfirmed); returns the rows deleted.
     */
    fun deleteGeolocationDataPending(): Int {
        database.assertNotSuspendingTransaction()
        val statement = deletePendingStatement.acquire()
        database.beginTransaction()
        try {
            val rows = statement.executeUpdateDelete()
            database.setTransactionSuccessful()
            return rows
        } finally {
            database.endTransaction()
            deletePendingStatement.release(statement)
        }
    }
}
