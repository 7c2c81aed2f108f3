/*
 * Forwards the stack's process through STWProcessApi when the stack is alive, reporting the
 * outcome through a ForwardProcessCallback. Otherwise it reports error 5 to the error callback on
 * the main dispatcher.
 */
package app.business.process

import android.content.Context
import android.net.Uri
import com.dormeren.smartms.lib.core.api_ktx.Error
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal suspend fun forwardProcessCoroutine(
    processStack: ProcessStackImpl,
    context: Context,
    successCallback: ((Uri) -> Unit)? = null,
    errorCallback: ((Error) -> Unit)? = null
) {
    if (processStack.isAlive()) {
        val callback = ForwardProcessCallback(successCallback,errorCallback)
        // The function returns Unit, so the outcome reaches the caller only through the callback.
        STWProcessApi.forwardProcess(context,processStack.process.processUUID,callback)
    } else {
        // withContext waits for its launched child, so the dead-stack error callback has already
        // run on Dispatchers.Main when this function returns.
        withContext(Dispatchers.Main) {
            launch { errorCallback?.invoke(MyBusinessError(5, "The ProcessStack is no longer alive", null)) }
        }
    }
}
