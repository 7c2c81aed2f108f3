/*
 * Starts the process with the given UUID and reports the outcome to the callback through
 * SuccessCallback and ErrorCallback wrappers, both built with the value 0.
 */
package callbacks2

import android.content.Context
import app.scheduling.ApiResultCallbackZero
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi

suspend fun startProcessCoroutine(
    context: Context,
    processUUID: String,
    apiResultCallback: ApiResultCallbackZero
) {
    STWProcessApi.startProcess(context, processUUID, SuccessCallback(apiResultCallback, 0), ErrorCallback(apiResultCallback, 0))
}
