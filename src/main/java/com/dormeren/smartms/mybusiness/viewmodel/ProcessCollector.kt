/*
 * Receives each process list from a flow, logs its size and passes it, possibly null, to the UI
 * callback on the main dispatcher.
 */
package com.dormeren.smartms.mybusiness.viewmodel

import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

internal class ProcessCollector(
    private val updateUi: (List<STWProcess>?) -> Unit
) : FlowCollector<List<STWProcess>?> {
    override suspend fun emit(value: List<STWProcess>?) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("ProcessListViewModel", "getAllProcesses"),
            "MY_BUSINESS",
            "all Process List, size = ${value?.size}"
        )
        // Switching to Main keeps UI updates on the main thread whatever dispatcher the flow emits
        // on, and emit suspends until the callback returns.
        withContext(Dispatchers.Main) {
            updateUi(value)
        }
    }
}
