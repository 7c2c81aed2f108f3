package com.dormeren.smartms.lib.core.data.provider

import android.content.Context
import app.data.entity.AsyncHttpRequestEntity
import database.DatabaseProvider

/**
 * The HTTP requests to external systems kept for a later retry (mb_async_http_request), at most
 * one per system (tag) and type.
 */
class AsyncHttpRequestProvider private constructor(private val context: Context) {

    /** Stores the request unless one of the same system (tag) and type is stored already. */
    fun addRequestIfNotExist(request: AsyncHttpRequestEntity) {
        val dao = DatabaseProvider.getInstance(context).asyncHttpRequestDao()
        val exists = dao.database.query(
            "SELECT 1 FROM mb_async_http_request WHERE tag = ? AND type = ? LIMIT 1",
            arrayOf<Any?>(request.tag, request.type)
        ).use { it.moveToFirst() }
        if (!exists) {
            request._id = dao.insert(request)
        }
    }

    companion object {
        @Volatile
        private var instance: AsyncHttpRequestProvider? = null

        @JvmStatic
        fun getInstance(context: Context): AsyncHttpRequestProvider =
            instance ?: synchronized(this) {
                instance ?: AsyncHttpRequestProvider(context.applicationContext).also { instance = it }
            }
    }
}
