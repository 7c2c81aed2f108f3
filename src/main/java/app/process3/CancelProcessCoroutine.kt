package app.process3

import android.content.Context
import app.galnelia.MessageBusInfo
import app.network.NetworkSettingsHelper
import app.processform.ProcessFormBackPressedCallback
import app.processform.ProcessFormCallback
import app.settings.GalleryBinder
import org.json.JSONObject

/**
 * Cancels the current form, passing the connection state to both callbacks; returns quietly
 * without a process stack.
 */
internal suspend inline fun cancelProcessCoroutine(processFormModelView: ProcessFormModelView, context: Context, processFormCallback: ProcessFormCallback, processFormBackPressedCallback: ProcessFormBackPressedCallback) {
    val str = processFormModelView.formId.value
    // A missing form id becomes an empty string for the cancel call.
    val formId = str ?: ""
    val isConnected = NetworkSettingsHelper.isConnected(context)
    val processStack = processFormModelView.processStack ?: return
    // Here the form id is asserted non-null, so a null id throws even though it was defaulted
    // above.
    val values: JSONObject? = processFormModelView.processStack
        ?.validateForm(processFormModelView.formId.value!!, false)
        ?.values
    processStack.cancel(
        context,
        formId,
        values,
        MessageBusInfo(processFormCallback, isConnected, processFormModelView, processStack),
        GalleryBinder(processFormBackPressedCallback, isConnected, 2)
    )
}
