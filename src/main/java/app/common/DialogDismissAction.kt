package app.common

import android.content.DialogInterface

/**
 * Negative-button action of the settings dialogs: closes the dialog and keeps nothing; kind names
 * the dialog for the logs.
 */
class DialogDismissAction(val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}
