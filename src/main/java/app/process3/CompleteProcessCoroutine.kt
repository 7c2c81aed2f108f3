/*
 * Completes the form's process stack with the given form id and fields, passing the success
 * callback and a ProcessCompleteCallback built from the view model, context and error callback.
 */
package app.process3

import android.content.Context
import app.processform.ProcessFormCallback
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess

public suspend inline fun completeProcessCoroutine(processFormModelView: ProcessFormModelView, context: Context, formId: String, list: List<STWProcess.Field>, processSuccessCallback: ProcessFormCallback, processErrorCallback: ProcessFormCallback) {
    val processStack = processFormModelView.processStack
    // With no stack, neither callback is invoked.
    if (processStack != null) {
        processStack.complete(
            context,
            formId,
            list,
            ProcessCompleteCallback(processFormModelView, context, processErrorCallback, 3),
            processSuccessCallback
        )
    }
}
