/*
 * Forwards a process by its UUID through STWProcessApi, with a launcher that runs the suspending
 * call in a caller-supplied scope. The returned Job lets a caller cancel one forward without
 * cancelling the whole scope.
 */
package app.process3

import androidx.fragment.app.FragmentActivity
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWForwardProcessCallback
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Only the process UUID is sent, not the whole process object.
 */
public suspend inline fun forwardProcessCoroutine(context: FragmentActivity, process: STWProcess, message: STWForwardProcessCallback) {
    STWProcessApi.forwardProcess(
        context,
        process.processUUID,
        message
    )
}

/**
 * Runs [forwardProcessCoroutine] in [scope] (ProcessListViewModel's viewModelScope), so clearing
 * the view model cancels a forward still in progress.
 */
fun launchForwardProcess(scope: CoroutineScope, context: FragmentActivity, process: STWProcess, callback: STWForwardProcessCallback): Job =
    scope.launch { forwardProcessCoroutine(context, process, callback) }
