package app.common

import app.dialog.ConfirmationDialogListener
import com.dormeren.smartms.mybusiness.activity.ProcessFormActivity
import preferences.PreferenceHelper

/**
 * The cancel-schedule confirmation of the process form (the ConfirmationDialogListener role of
 * the R8-merged CallOverlayBinding, split out for its creator, ProcessFormActivity's cancel
 * schedule dialog): the positive button runs [cancelAction]; both buttons store the "don't ask
 * again" choice under "ask_cancel_schedule_dialog".
 */
class CancelScheduleConfirmationListener(
    private val cancelAction: () -> Unit,
    private val activity: ProcessFormActivity
) : ConfirmationDialogListener {

    override fun onPositiveClick(dontAskAgain: Boolean) {
        cancelAction()
        PreferenceHelper.getPreferences(activity).putBoolean("ask_cancel_schedule_dialog", dontAskAgain)
    }

    override fun onNegativeClick(dontAskAgain: Boolean) {
        PreferenceHelper.getPreferences(activity).putBoolean("ask_cancel_schedule_dialog", dontAskAgain)
    }
}
