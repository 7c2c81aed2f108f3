/*
 * Cancels the current process form through its process stack. It first validates the form to
 * gather its values and notes network connectivity. It then reports success through a
 * CancelProcessSuccessAction and failure to the back-pressed callback. Nothing happens when the
 * view model holds no stack.
 */
package app.process3

import android.content.Context
import app.network.NetworkSettingsHelper
import app.processform.ProcessFormBackPressedCallback
import app.processform.ProcessFormCallback
import com.dormeren.smartms.mybusiness.viewmodel.CancelProcessSuccessAction
import org.json.JSONObject

internal suspend inline fun cancelProcessCoroutine(processFormModelView: ProcessFormModelView, context: Context, processFormCallback: ProcessFormCallback, processFormBackPressedCallback: ProcessFormBackPressedCallback) {
    val str = processFormModelView.processName.value
    // A null process name becomes an empty form id.
    val formId = str ?: ""
    val isConnected = NetworkSettingsHelper.isConnected(context)
    val processStack = processFormModelView.processStack ?: return
    // Here the form id defaulted above is used for validation as well.
    val values: JSONObject? = processFormModelView.processStack
        ?.validateForm(formId, false)
        ?.values
    processStack.cancel(
        context,
        formId,
        values,
        CancelProcessSuccessAction(processFormCallback, isConnected, context, processStack),
        { error -> processFormBackPressedCallback(isConnected, error as Any) }
    )
}
