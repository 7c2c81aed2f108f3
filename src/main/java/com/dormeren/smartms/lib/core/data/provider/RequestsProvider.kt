package com.dormeren.smartms.lib.core.data.provider

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import app.contacts.LocalDao
import app.sip.RequestRecord
import app.sip.request.ConversationRequest2
import database.DatabaseProvider

/**
 * Store of the SIP requests kept for a retry (the failed_requests table): one row per request
 * token, its type, status while it is being sent, and what is needed to send it again.
 */
class RequestsProvider private constructor() {

    /** The row-level request operations (delete a record by its row id). */
    @JvmField
    val dbRequestsDao: LocalDao.Companion = LocalDao

    fun requestExists(token: String?): Boolean {
        if (token == null) return false
        DatabaseProvider.getDatabase().query("SELECT count(*) FROM failed_requests WHERE token = ?", arrayOf(token)).use {
            return it.moveToFirst() && it.getInt(0) > 0
        }
    }

    /** Stores the request; its new row id is set on the record and returned (-1 on failure). */
    fun addRequest(record: RequestRecord): Long {
        val values = ContentValues()
        values.put("token", record.token)
        values.put("request_type", record.requestType)
        values.put("message_id", record.messageId)
        values.put("recipients", record.recipients)
        values.put("group_recipients", record.groupRecipients)
        values.put("request_status", record.state)
        values.put("attachment_ids", record.attachmentIds)
        values.put("start_date", record.startDate)
        values.put("request_extra", record.extra)
        val id = DatabaseProvider.getDatabase().insert("failed_requests", SQLiteDatabase.CONFLICT_NONE, values)
        if (id > 0) record.id = id.toInt()
        return id
    }

    fun deleteRequest(token: String?): Int =
        if (token == null) 0 else DatabaseProvider.getDatabase().delete("failed_requests", "token = ?", arrayOf(token))

    /** Marks the request of this token with a sending status (1 while it is sent, 0 once done). */
    fun select(status: Int, token: String?) {
        if (token == null) return
        val values = ContentValues()
        values.put("request_status", status)
        DatabaseProvider.getDatabase().update("failed_requests", SQLiteDatabase.CONFLICT_NONE, values, "token = ?", arrayOf(token))
    }

    /** Removes the sending status of the request of this token. */
    fun deselect(token: String?) {
        if (token == null) return
        val values = ContentValues()
        values.putNull("request_status")
        DatabaseProvider.getDatabase().update("failed_requests", SQLiteDatabase.CONFLICT_NONE, values, "token = ?", arrayOf(token))
    }

    private fun requestsOfType(type: Int): ArrayList<RequestRecord> {
        val records = ArrayList<RequestRecord>()
        DatabaseProvider.getDatabase().query(
            "SELECT ${LocalDao.requestColumns.joinToString(",")} FROM failed_requests WHERE request_type = ? ORDER BY start_date DESC",
            arrayOf<Any?>(type)
        ).use { while (it.moveToNext()) records.add(RequestRecord(it)) }
        return records
    }

    /** Deletes the stored requests of this type that are not newer than the given one (it included). */
    private fun deleteUpTo(type: Int, record: RequestRecord): Int =
        DatabaseProvider.getDatabase().delete(
            "failed_requests", "request_type = ? AND start_date <= ?", arrayOf<Any?>(type, record.startDate)
        )

    /** Stored position (subscriber data, type 10) requests, newest first. */
    fun getFailedSubscriberDataRequests(): ArrayList<RequestRecord> = requestsOfType(SUBSCRIBER_DATA)

    fun deleteFailedSubscriberDataRequests(record: RequestRecord): Int = deleteUpTo(SUBSCRIBER_DATA, record)

    /** Stored position batch (type 15) requests, newest first. */
    fun getFailedSubscriberDataBatchRequests(): ArrayList<RequestRecord> = requestsOfType(SUBSCRIBER_DATA_BATCH)

    fun deleteFailedSubscriberDataBatchRequests(record: RequestRecord): Int = deleteUpTo(SUBSCRIBER_DATA_BATCH, record)

    fun deleteFailedBeaconDataBatchRequests(record: RequestRecord): Int = deleteUpTo(BEACON_DATA_BATCH, record)

    /** Whether a conversation request (type 12) of this conversation (its client id) is stored, i.e. its load is in progress. */
    fun isConversationLoadInProgress(threadId: String?): Boolean =
        requestsOfType(12).any { ConversationRequest2.parseJsonMap(it.extra)?.get("clientConversationId") == threadId }

    companion object {
        private const val SUBSCRIBER_DATA = 10
        private const val SUBSCRIBER_DATA_BATCH = 15
        private const val BEACON_DATA_BATCH = 21

        @Volatile
        private var instance: RequestsProvider? = null

        @JvmStatic
        fun getInstance(): RequestsProvider =
            instance ?: synchronized(this) { instance ?: RequestsProvider().also { instance = it } }
    }
}
