/*
 * Completes the process with the given UUID: it looks the process up, then calls completeProcess
 * with its label and data JSON. Results go through callback wrappers, and a missing process
 * reports onError(0).
 */
package callbacks2

import android.content.Context
import app.scheduling.ApiResultCallbackOne
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi

suspend fun completeProcessCoroutine(
    context: Context,
    processUUID: String,
    apiResultCallback: ApiResultCallbackOne?
) {
    (STWProcessApi.getProcessByUUID(context, processUUID))?.let {
        val success = SuccessCallback(apiResultCallback, 2)
        val error = ErrorCallback(apiResultCallback, 2)

        STWProcessApi.completeProcess(context, processUUID, it.label, app.mybusiness.process.ProcessManager.getProcessDataJson(context, processUUID), null, success, error)
    } ?: apiResultCallback?.onError(0)
}
