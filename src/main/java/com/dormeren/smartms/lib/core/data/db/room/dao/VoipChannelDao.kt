package com.dormeren.smartms.lib.core.data.db.room.dao

import android.database.Cursor
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteQuery
import app.data.entity.ContactEntity
import app.data.entity.VoipChannelEntity
import app.db.insert.MultiTableInsertAdapter
import app.message.db.SqlStatement

/** DAO of the voip_channel table (one row per channel, keyed by its channel session id). */
class VoipChannelDao(@JvmField val database: RoomDatabase) {
    private val insertAdapter = MultiTableInsertAdapter(database, 5)

    private fun Cursor.toChannel(): VoipChannelEntity {
        fun str(col: String) = opt(this, col) { getString(it) }
        return VoipChannelEntity(
            getInt(getColumnIndexOrThrow("_id")),
            getLong(getColumnIndexOrThrow("channel_session_id")),
            str("last_activation_start_date"), str("last_activation_end_date"),
            getLong(getColumnIndexOrThrow("active_channel")),
            getLong(getColumnIndexOrThrow("multi_channel_level")),
            getInt(getColumnIndexOrThrow("visitor_channel")),
            getInt(getColumnIndexOrThrow("favorite_channel")),
            getInt(getColumnIndexOrThrow("is_shared_channel"))
        )
    }

    /** The channels of a query over voip_channel joined with their group (contacts) rows. */
    fun getChannelsWithGroup(query: SupportSQLiteQuery): List<VoipChannelEntity> {
        database.assertNotSuspendingTransaction()
        val cursor = database.query(query)
        try {
            val result = ArrayList<VoipChannelEntity>(cursor.count)
            while (cursor.moveToNext()) result.add(cursor.toChannel())
            return result
        } finally {
            cursor.close()
        }
    }

    fun getById(channelSessionId: Long): VoipChannelEntity? =
        database.readRows("SELECT * FROM voip_channel WHERE channel_session_id = ? LIMIT 1", arrayOf(channelSessionId)) { it.toChannel() }
            .firstOrNull()

    fun insert(entity: VoipChannelEntity): Long {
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

    /** Inserts a (shared or visitor) channel and, when not null, the group contact that shows it, in one transaction. */
    fun insertChannelAndContact(channel: VoipChannelEntity, contact: ContactEntity?) {
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            insertAdapter.insert(channel)
            if (contact != null) MultiTableInsertAdapter(database, 2).insert(contact)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    private val updateAdapter = UpdateAdapter(database, 5, "channel_session_id")

    /** Writes every column of the channel (matched by its channel session id); returns the rows changed. */
    fun update(entity: VoipChannelEntity): Int = database.update(updateAdapter, entity)

    /** Sets or clears favorite_channel on the channels of the given session ids; returns the rows changed. */
    fun setFavorites(favorite: Boolean, channelSessionIds: List<Long?>): Int =
        if (channelSessionIds.isEmpty()) 0
        else database.writeRows(
            "UPDATE voip_channel SET favorite_channel = ? WHERE channel_session_id IN (${placeholders(channelSessionIds.size)})",
            arrayOf<Any?>(if (favorite) 1 else 0, *channelSessionIds.toTypedArray())
        )

    /** Favorites set on the first list and cleared on the second (null: none); the rows changed by each. */
    fun updateFavorites(increaseList: List<Long>?, decreaseList: List<Long>?): Pair<Int, Int> =
        Pair(setFavorites(true, increaseList.orEmpty()), setFavorites(false, decreaseList.orEmpty()))

    private val deleteBySessionStatement = SqlStatement(database, 16)

    /** Deletes the channel row of the session id (the user left the channel); returns the rows deleted. */
    fun clearMembership(channelSessionId: String): Int {
        database.assertNotSuspendingTransaction()
        val statement = deleteBySessionStatement.acquire()
        statement.bindString(1, channelSessionId)
        database.beginTransaction()
        try {
            val rows = statement.executeUpdateDelete()
            database.setTransactionSuccessful()
            return rows
        } finally {
            database.endTransaction()
            deleteBySessionStatement.release(statement)
        }
    }

    private val endActivationStatement = SqlStatement(database, 20)

    /**
     * Ends the activation of every active channel (active_channel 0, last_activation_end_date =
     * time, the current time in ms as text); returns the rows changed.
     */
    fun updateAllChannelsActiveStatus(time: String): Int {
        database.assertNotSuspendingTransaction()
        val statement = endActivationStatement.acquire()
        statement.bindString(1, time)
        database.beginTransaction()
        try {
            val rows = statement.executeUpdateDelete()
            database.setTransactionSuccessful()
            return rows
        } finally {
            database.endTransaction()
            endActivationStatement.release(statement)
        }
    }

    /** Deletes the visitor channel of the given session id; returns the number of rows deleted. */
    fun deleteVisitorChannel(channelSessionId: String): Int =
        database.writeRows("DELETE FROM voip_channel WHERE channel_session_id = ? AND visitor_channel = 1", arrayOf(channelSessionId))
}
