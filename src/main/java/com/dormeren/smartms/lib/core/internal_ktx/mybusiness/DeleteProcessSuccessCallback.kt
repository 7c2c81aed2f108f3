/*
 * Tells the caller that deletion finished by passing the number of processes in the supplied list
 * to onDeleted; nothing happens when the callback is null.
 */
package com.dormeren.smartms.lib.core.internal_ktx.mybusiness

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessDeleteCallback
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess

internal class DeleteProcessSuccessCallback(
    private val callback: STWProcessDeleteCallback?,
    private val processList: List<STWProcess>
) {

    fun run() {
        callback?.onDeleted(processList.size)
    }
}
