/*
 * Stops the process with the given UUID and reports the outcome to the callback through
 * SuccessCallback and ErrorCallback wrappers, both built with the value 1.
 */
package callbacks2

import android.content.Context
import app.scheduling.ApiResultCallbackTwo
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi

suspend fun stopProcessCoroutine(
    context: Context,
    processUUID: String,
    apiResultCallback: ApiResultCallbackTwo
) {
    STWProcessApi.stopProcess(context, processUUID, SuccessCallback(apiResultCallback, 1), ErrorCallback(apiResultCallback, 1))
}
