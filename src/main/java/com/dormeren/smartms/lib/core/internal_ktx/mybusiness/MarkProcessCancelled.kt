/*
 * Sets the entity's syncInProgress flag to 1 in place, then writes the changed row back through
 * the process DAO.
 */
package com.dormeren.smartms.lib.core.internal_ktx.mybusiness

import android.content.Context
import database.DatabaseProvider
import app.data.entity.ProcessEntity

internal fun markProcessCancelled(process: ProcessEntity, context: Context) {
    process.apply {
        syncInProgress = 1
    }
    DatabaseProvider.getInstance(context).processDao().update(process)
}
