/*
 * Collects the process flow, filtered by the optional search text, only while the lifecycle is at
 * least STARTED, passing each emitted list to updateUi through ProcessCollector.
 */
package com.dormeren.smartms.mybusiness.viewmodel

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess

private class ProcessCollectionWhileStarted(
    private val lifecycle: Lifecycle,
    private val context: Context,
    private val searchContent: String?,
    private val updateUi: (List<STWProcess>?) -> Unit
) {
    suspend operator fun invoke() {
        // Collection is cancelled when the lifecycle drops below STARTED and restarted with a
        // fresh flow on return; this call suspends until the lifecycle is destroyed.
        lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            STWProcessApi.getAllProcessAsFlow(context, searchContent)
                .collect(ProcessCollector(updateUi))
        }
    }

}
