/*
 * Marks a held list of processes as read in one process API call when invoked from a coroutine; a
 * null list makes the call do nothing.
 */
package com.dormeren.smartms.mybusiness.viewmodel

import android.app.Activity
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess

private class MarkAllProcessAsRead(
    private val processList: List<STWProcess>?,
    private val context: Activity,

    ) {
    suspend operator fun invoke() {
        processList?.let { processes ->
            STWProcessApi.markProcessesAsRead(context, processes, null)
        }
    }


}
