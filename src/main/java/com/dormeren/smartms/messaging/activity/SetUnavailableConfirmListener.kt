/*
 * Confirmation dialog listener whose positive click calls changeUserAvailability with false and
 * the dialog's ask-again choice; negative clicks do nothing.
 */
package com.dormeren.smartms.messaging.activity

import app.dialog.ConfirmationDialogListener

class SetUnavailableConfirmListener(private val activity: BaseMessageActivity) : ConfirmationDialogListener {
    override fun onPositiveClick(askAgain: Boolean) {
        activity.mViewModel.changeUserAvailability(activity, askAgain, false)
    }

    override fun onNegativeClick(askAgain: Boolean) {

    }

}
