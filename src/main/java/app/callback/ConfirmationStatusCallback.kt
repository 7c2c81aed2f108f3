package app.callback

import com.dormeren.smartms.ui.view.ConfirmationCallback
import status.StatusCallback

/**
 * Turns a StatusCallback outcome into a confirmation: success confirms, an error does not (the
 * StatusCallback role of the R8-merged ListenerHolder, split out for its creator,
 * SettingOptionsListener's EnableAutoSaveTask).
 */
class ConfirmationStatusCallback(private val confirmation: ConfirmationCallback) : StatusCallback {

    override fun onSuccess() {
        confirmation.onConfirmed(true)
    }

    override fun onError() {
        confirmation.onConfirmed(false)
    }
}
