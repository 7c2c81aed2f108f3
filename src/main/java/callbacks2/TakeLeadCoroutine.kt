/*
 * Calls takeTheLead for the process and maps the returned ApiResult onto the optional callback.
 * Any other result type, or a null callback, notifies nobody.
 */
package callbacks2

import android.content.Context
import callbacks.ProcessCompletionCallback
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi

suspend fun takeLeadCoroutine(
    context: Context,
    processUUID: String,
    processCompletionCallback: ProcessCompletionCallback?
) {
    val response = STWProcessApi.takeTheLead(context, processUUID)

    if (response is ApiResult.Success) {
        processCompletionCallback?.onSuccess()
    } else if (response is ApiResult.Error && processCompletionCallback != null) {
        val error = response.error
        // A null error object is reported as code 0.
        processCompletionCallback.onError(error?.code ?: 0)
    }
}
