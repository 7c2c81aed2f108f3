/*
 * Asks the process stack to take the lead and passes the ApiResult to the optional callbacks,
 * adding an "Error: " prefix to the message.
 */
package app.process3

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.stack.STWProcessStack

suspend fun takeLeadJob(
    stack: STWProcessStack,
    context: Context,
    onError: ((String) -> Unit)?,
    onSuccess: (() -> Unit)? = null
) {
    val result = stack.takeTheLead(context)
    if (result is ApiResult.Success) {
        onSuccess?.invoke()
    } else if (result is ApiResult.Error) {
        onError?.invoke("Error: ${result.error?.message}")
    }
}
