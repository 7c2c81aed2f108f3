/*
 * Confirmation dialog listener whose positive click calls changeUserAvailability with true and the
 * dialog's ask-again choice; negative clicks do nothing.
 */
package com.dormeren.smartms.messaging.activity

import app.dialog.ConfirmationDialogListener

class SetAvailableConfirmListener(private val activity: BaseMessageActivity) : ConfirmationDialogListener {
    override fun onPositiveClick(askAgain: Boolean) {
        activity.mViewModel.changeUserAvailability(activity, askAgain, true)
    }

    override fun onNegativeClick(askAgain: Boolean) {
    }
}
