/*
 * Handles button clicks of the dialogs ProcessFormActivity shows, and picks the action from kind.
 * The actions are forwarding the process, opening system or Wi-Fi settings, saving after a name
 * check, or marking a revoked lead as read. Results of the asynchronous actions go back to the
 * activity through ProcessFormCallback and ProcessFormAction objects chosen by their own kind
 * numbers.
 */
package app.processform

import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.mybusiness.activity.ProcessFormActivity
import app.messaging2.ConversationActionHandler
import app.process3.markRevokedReadJob
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

/**
 * kind 0 : forward process
 * 1 : settings
 * 2 : save
 * 3 : wifi settings
 * other : dismiss take the lead overwritten dialog
 */
internal class ProcessFormDialogListener(
    private val activity: ProcessFormActivity,
    private val kind: Int
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        with(activity) {
            when (kind) {
                0 -> {
                    // The loading dialog is shown before the asynchronous forward starts, and
                    // ProcessFormCallback kind 20 receives the result; which, the clicked button
                    // or item, goes to ConversationActionHandler together with 2.
                    showLoadingDialog()
                    viewModel.forwardProcess(this@with, ConversationActionHandler(which, 2, this@with), ProcessFormCallback(this@with, 20))
                }
                1 -> this.startActivity(Intent().apply {
                    action = Settings.ACTION_SETTINGS
                    // NEW_TASK starts the settings screen in its own task rather than on top of
                    // the form.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                })
                2 -> {
                    STWLoggerHelper.LOGGER.i(Pair.create("ProcessFormActivity", "onBackPressed"), "MY_BUSINESS",
                        "Save dialog ok clicked")
                    // Saving needs a valid process name; if the check fails, only the loading
                    // dialog is dismissed. A valid name saves with false as the second argument,
                    // and success and error go to ProcessFormAction kinds 10 and 11.
                    if (checkProcessName()) {
                        viewModel.saveProcess(this@with, false,
                            onSuccess = ProcessFormAction(this@with, 10),
                            onError = ProcessFormAction(this@with, 11))
                    } else {
                        ProcessFormActivity.dismissLoadingDialog()
                    }
                }
                3 -> this.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                })
                else -> {
                    STWLoggerHelper.LOGGER.i(Pair.create("ProcessFormActivity", "showLeadOverriddenDialog"),
                        "MY_BUSINESS_PROCESS", "dismiss Take The Lead Overwritten dialog")
                    // Runs in viewModelScope, so the job is tied to the view model's lifetime
                    // rather than to the dismissed dialog.
                    viewModel.viewModelScope.launch { markRevokedReadJob(this@with, viewModel) }
                }
            }
        }
    }
}
