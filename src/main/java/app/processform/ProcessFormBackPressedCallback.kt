/*
 * Reacts to the result of the activity's back-press check. It is used as a two-argument function
 * whose second argument means something different depending on kind. With kind 0 it asks the user
 * to save or discard pending changes, deletes the process, or finishes the activity. Any other
 * kind dismisses the shared loading dialog and warns with a toast when changes exist.
 */
package app.processform

import com.dormeren.smartms.R

import android.util.Pair
import android.widget.Toast
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.mybusiness.activity.ProcessFormActivity
import app.util.SettingsDialogClickListener
import dialogs.DialogHelper

/**
 * kind 0 : second argument is whether the process is to be deleted
 * other : second argument is the error
 */
internal class ProcessFormBackPressedCallback(
    private val activity: ProcessFormActivity,
    private val kind: Int
) : (Boolean, Any) -> Unit {

    override fun invoke(haveChanges: Boolean, second: Any) {
        activity.apply {
            when (kind) {
                0 -> {
                    // A bare cast, so a kind-0 caller that passes anything but a Boolean gets a
                    // ClassCastException here.
                    val deleteProcess = second as Boolean
                    STWLoggerHelper.LOGGER.i(Pair.create("ProcessFormActivity", "onBackPressed"), "MY_BUSINESS",
                        "haveChanges : $haveChanges")
                    if (haveChanges) {
                        // Save goes to ProcessFormDialogListener kind 2, which validates the name
                        // before saving; the other button gets deleteProcess so that choice still
                        // knows whether to delete.
                        DialogHelper.showDialog(this@apply,
                            R.string.dialog_change_detected_message,
                            R.string.dialog_exit_discard_changes_message,
                            R.string.save, R.string.discard,
                            true,
                            ProcessFormDialogListener(this@apply, 2),
                            SettingsDialogClickListener(this@apply, 1, deleteProcess)
                        )
                    } else {
                        // With no changes there is nothing to confirm: the process is either
                        // deleted, with ProcessFormAction kind 8 as the result handler, or the
                        // screen simply closes.
                        if (deleteProcess) {
                            viewModel.deleteProcess(this@apply, ProcessFormAction(this@apply, 8))
                        } else {
                            finish()
                        }
                    }
                }
                else -> {
                    // Only asserts the type; the error itself is never read, so any failure reason
                    // gets the same cancel toast.
                    second as MyBusinessError
                    ProcessFormActivity.dismissLoadingDialog()
                    if (haveChanges) {
                        Toast.makeText(this,
                            getString(R.string.process_upload_error_cancel), Toast.LENGTH_SHORT).show()
                    }
                }
            }

        }
    }
}
