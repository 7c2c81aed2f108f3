/*
 * Stops a process stack's repetition and routes the result to the matching callback; results other
 * than Success or Error are ignored.
 */
package app.process3

import android.content.Context
import app.processform.ProcessFormAction
import app.processform.ProcessFormCallback
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.stack.STWProcessStack
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

public suspend inline fun stopRepeatCoroutine(processStack: STWProcessStack, context: Context, processSuccessCallback: ProcessFormAction?, processErrorCallback: ProcessFormCallback?) {
    val result = processStack.stopRepeat(context)
    if (result is ApiResult.Success) {
        // The success callback runs on the caller's dispatcher, unlike the error path; a null
        // callback is skipped.
        processSuccessCallback?.invoke()
    } else if (result is ApiResult.Error) {
        // Errors are reported on the main thread
        withContext(Dispatchers.Main) {
            processErrorCallback?.invoke(result.error as MyBusinessError)
        }
    }
}
