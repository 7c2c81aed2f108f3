/*
 * Serves as a four-argument function whose arguments are cast by position according to kind. Kinds
 * 0 and 1 treat them as a widget, values, a blacklist and a finish callback, and load data from a
 * previous process with a loading dialog. Every other kind treats them as a reason, a process
 * label, an owner name and a confirmation action. For those it shows the matching take-the-lead
 * confirmation, or confirms at once.
 */
package app.processform

import com.dormeren.smartms.R

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.WidgetItem
import com.dormeren.smartms.mybusiness.activity.ProcessFormActivity
import app.util.CallbackDialogClickListener
import dialogs.DialogHelper
import preferences.PreferenceHelper
import app.config7.AppConfig

/**
 * kind 0, 1 : use info from previous process
 * other : take the lead confirmation dialogs
 */
internal class ProcessFormInvokeListener(
    private val activity: ProcessFormActivity,
    private val kind: Int
) : (Any, Any, Any, Any) -> Unit {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(first: Any, second: Any, third: Any, fourth: Any) {
        when (kind) {
            // Each cast throws if the caller's arguments do not match the order expected for the
            // kind.
            0, 1 -> useInfo(first as WidgetItem, second, third as List<String>, fourth as (Boolean) -> Unit)
            else -> confirmTakeTheLead(first as String, second as String, third as String, fourth as () -> Unit)
        }
    }

    private fun useInfo(
        widgetItem: WidgetItem,
        values: Any,
        blackList: List<String>,
        onFinish: (Boolean) -> Unit
    ) {
        activity.run {

            // Both branches are identical apart from the kind handed to the success and error
            // callbacks, which handle 0 and 1 alike.
            when (kind) {
                0 -> {
                    showLoadingDialog()
                    viewModel.useInfoFromPreviousProcess(this,
                        widgetItem, values, blackList,
                        ProcessFormSuccessCallback(this, onFinish, 0),
                        ProcessFormErrorCallback(this, onFinish, 0)
                    )
                }
                else -> {
                    showLoadingDialog()
                    viewModel.useInfoFromPreviousProcess(this,
                        widgetItem, values, blackList,
                        ProcessFormSuccessCallback(this, onFinish, 1),
                        ProcessFormErrorCallback(this, onFinish, 1)
                    )
                }
            }
        }
    }

    private fun confirmTakeTheLead(reason: String, processLabel: String, ownerName: String, onConfirmed: () -> Unit) {
        activity.apply {
            // A reason that matches neither string shows nothing and never calls onConfirmed.
            when (reason) {
                "ACTION_CONFIRMATION_OVERRIDE_TAKE_THE_LEAD" -> {
                    // The owner name fills the first placeholder and the process label the second,
                    // so the resource string must keep that order.
                    val message = String.format(getString(R.string.dialog_take_lead_override_message), ownerName, processLabel)
                    DialogHelper.showConfirmDialogWithIcon(this@apply, getString(R.string.dialog_take_lead_title),
                        message,
                        R.string.dialog_ok, R.string.dialog_cancel,
                        0,
                        true,
                        CallbackDialogClickListener(3, onConfirmed),
                        null)
                }
                "ACTION_CONFIRMATION_TAKE_THE_LEAD" -> {
                    val message = String.format(getString(R.string.dialog_take_lead_message), processLabel)
                    // The ask_owner_dialog preference defaults to AppConfig.showStatusBar; when it
                    // is false, the lead is taken at once with no dialog.
                    if (PreferenceHelper.getPreferences(this@apply).getBoolean("ask_owner_dialog", AppConfig.showStatusBar)) {
                        // This is app.dialog.DialogHelper, not the imported dialogs.DialogHelper,
                        // and ProcessFormTakeLeadDialogListener handles the buttons.
                        app.dialog.DialogHelper.showAskAgainDialog(this@apply, getString(R.string.dialog_take_lead_title),
                            message,
                            R.string.dialog_ok, R.string.dialog_cancel,
                            R.string.dialog_global_ask_again_message, true,
                            ProcessFormTakeLeadDialogListener(this@apply, onConfirmed))
                    } else {
                        onConfirmed.invoke()
                    }
                }
            }
        }
    }
}
