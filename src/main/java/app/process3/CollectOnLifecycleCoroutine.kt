/*
 * Feeds the process list of the given type to the callback while the lifecycle is at least
 * STARTED; collection restarts on each return to STARTED and is cancelled on stop.
 */
package app.process3

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.mybusiness2.ProcessListCallback
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi

internal suspend inline fun collectOnLifecycleCoroutine(lifecycle: Lifecycle, context: Context, processType: String, processListCallback: ProcessListCallback) {
    lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
        STWProcessApi.getAllProcessAsFlow(context, processType)
            .collect(ProcessListCollector(processListCallback))
    }
}
