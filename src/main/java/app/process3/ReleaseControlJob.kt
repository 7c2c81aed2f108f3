/*
 * Asks the process stack to release control and passes the ApiResult to the optional callbacks:
 * onSuccess on success, or onError with the error message.
 */
package app.process3

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.stack.STWProcessStack

suspend fun releaseControlJob(
    stack: STWProcessStack,
    context: Context,
    onError: ((String) -> Unit)?,
    onSuccess: (() -> Unit)? = null
) {
    val result = stack.releaseTheControl(context)
    if (result is ApiResult.Success) {
        onSuccess?.invoke()
    } else if (result is ApiResult.Error) {
        onError?.invoke("Error: ${result.error?.message}")
    }
}
