package app.process3

import android.content.Context
import app.processform.ProcessFormAction
import app.processform.ProcessFormCallback
import org.json.JSONObject

/**
 * Cancels the form without a form id or connection state; returns quietly without a process stack.
 */
public suspend inline fun cancelFormCoroutine(processFormModelView: ProcessFormModelView, context: Context, processFormAction: ProcessFormAction, processFormCallback: ProcessFormCallback) {
    val processStack = processFormModelView.processStack ?: return
    // Throws if the process name is null while a stack exists.
    val values: JSONObject? = processFormModelView.processStack
        ?.validateForm(processFormModelView.processName.value!!, false)
        ?.values
    // The second parameter of cancel keeps its default value
    processStack.cancel(context, values = values, onSuccess = processFormAction, onError = processFormCallback)
}
