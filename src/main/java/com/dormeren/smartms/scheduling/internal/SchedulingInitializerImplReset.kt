/*
 * Clears every table of the shared scheduling database, and does nothing while no instance is set.
 */
package com.dormeren.smartms.scheduling.internal

import com.dormeren.smartms.scheduling.data.db.SchedulingDatabase

import kotlinx.coroutines.CoroutineScope

private suspend fun CoroutineScope.resetDatabase() {
    SchedulingDatabase.INSTANCE?.clearAllTables()
}
