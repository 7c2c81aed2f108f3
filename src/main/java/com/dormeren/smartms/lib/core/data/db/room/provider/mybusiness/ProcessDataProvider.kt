package com.dormeren.smartms.lib.core.data.db.room.provider.mybusiness

import android.content.Context
import androidx.sqlite.db.SimpleSQLiteQuery
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess
import database.DatabaseProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * The stored process of this UUID, read again on each change of the process table; null once its
 * row is gone. Unchanged rows are not emitted twice.
 */
fun getProcessByUUIDAsFlow(context: Context, processUUID: String): Flow<STWProcess?> =
    DatabaseProvider.getInstance(context).processDao()
        .observeAsFlow(SimpleSQLiteQuery("SELECT * FROM process WHERE process_uuid = ? LIMIT 1", arrayOf<Any?>(processUUID)))
        .map { it.firstOrNull() }
        .distinctUntilChanged()
        .map { holder -> holder?.let { STWProcess(context, it) } }
