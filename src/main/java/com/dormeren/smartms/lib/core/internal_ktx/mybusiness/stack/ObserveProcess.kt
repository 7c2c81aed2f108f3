/*
 * Collects database updates for this stack's process into ProcessUpdateCollector, suspending until
 * the flow ends or is cancelled.
 */
package com.dormeren.smartms.lib.core.internal_ktx.mybusiness.stack

import android.content.Context
import com.dormeren.smartms.lib.core.data.db.room.provider.mybusiness.getProcessByUUIDAsFlow

internal suspend fun ProcessStackImpl.observeProcess(context: Context) {
    getProcessByUUIDAsFlow(context, processUUID)
            .collect(ProcessUpdateCollector(this))
}
