package com.dormeren.smartms.lib.core.data.db.room.dao

import androidx.room.RoomDatabase
import app.data.entity.VoipSessionEntity

/** DAO of the voip_session table (one row per call session, linked to its thread and message). */
class VoipSessionDao(@JvmField val database: RoomDatabase) {

    /** The session of the thread's call still in progress (no end time yet), or null. */
    fun getActiveVoipSessionId(threadId: Int): Long? =
        database.readRows(
            "SELECT voip_session_id FROM voip_session WHERE ref_thread_id = ? AND end_call_time = '0' ORDER BY voip_session_id DESC LIMIT 1",
            arrayOf(threadId)
        ) { it.getLong(0) }.firstOrNull()

    /**
     * The last session of the thread with this session type and media type still in progress (no
     * end time yet), to join it; null when there is none.
     */
    fun getVoipSessionIdForGroup(threadId: Int, sessionType: Int, mediaType: Int): Long? =
        database.readRows(
            "SELECT voip_session_id FROM voip_session WHERE ref_thread_id = ? AND session_type = ? AND session_media_type = ? AND end_call_time = '0' ORDER BY voip_session_id DESC LIMIT 1",
            arrayOf(threadId, sessionType, mediaType)
        ) { it.getLong(0) }.firstOrNull()

    /** The session row of this local id (voip_session_id), or null. */
    fun getVoipSession(localId: Int): VoipSessionEntity? =
        database.readRows("SELECT * FROM voip_session WHERE voip_session_id = ? LIMIT 1", arrayOf(localId)) { readVoipSessionRow(it) }.firstOrNull()

    /**
     * Ids of the sessions of these conversations still in progress (no end time yet): the calls to
     * stop before the conversations are deleted.
     */
    fun getIdleVoipSessionIds(threadIds: List<Int>): List<Int>? {
        if (threadIds.isEmpty()) return emptyList()
        val placeholders = threadIds.joinToString(",") { "?" }
        return database.readRows(
            "SELECT voip_session_id FROM voip_session WHERE end_call_time = '0' AND ref_thread_id IN ($placeholders)",
            threadIds.toTypedArray<Any?>()
        ) { it.getInt(0) }
    }

    /** Ids of the conversation's missed calls not seen yet (read = 0). */
    fun getMissedCallsId(threadId: Int): List<Int>? =
        database.readRows("SELECT voip_session_id FROM voip_session WHERE ref_thread_id = ? AND read = 0", arrayOf(threadId)) { it.getInt(0) }
}
