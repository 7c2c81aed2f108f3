/*
 * Forwards a process by its UUID through the process API, handing over the submit handler and
 * error callback wrapped together in one SubmitProcessCallback.
 */
package app.process3

import android.content.Context
import app.mybusiness.process.SubmitProcessCallback
import app.mybusiness2.ProcessDeleteActionHandler
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess

suspend fun ForwardProcessCoroutine2(
    context: Context,
    process: STWProcess,
    onSubmit: ProcessDeleteActionHandler,
    onError: (Any) -> Unit
) {
    val uuid = process.processUUID
    val action = SubmitProcessCallback(onSubmit, onError)
    STWProcessApi.forwardProcess(context, uuid, action)
}
