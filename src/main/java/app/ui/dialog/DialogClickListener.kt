package app.ui.dialog

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import matching.AbiMatcher
import attachments.AttachmentQueryRunner

/**
 * Dialog click listener
 *
 *
 * A click listener that keeps track of the last selected position (amongst
 * single-choice items) and handles the dialog's button clicks.
 *
 * @constructor
 *
 * @param owner holds the dialog, its items, the selected position and the selection callback
 * @param type  0 for an item click, 1 to close the dialog, any other value to apply the selected item
 *
 * @see DialogInterface.OnClickListener
 */
class DialogClickListener(
    private val owner: AbiMatcher,
    private val type: Int
) : DialogInterface.OnClickListener {
    /**
     * The click listener's onClick method.
     * This is called when an item is clicked or a button is clicked.
     *
     * If an item is clicked, saves the position of the item.<br></br>
     *
     * If a button is clicked, then depending on the type, it either:
     *
     *  * closes the dialog and passes the selected item to the owner's callback, if an item is selected
     *  * closes the dialog
     *
     * @param dialog the dialog that contains the clicked item or button
     * @param which  the clicked item's position
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        // The type is fixed per instance, so list items and each button need their own listener.
        when (type) {
            0 -> {
                // An item click only records the position and leaves the dialog open until a
                // button is pressed.
                owner.selectedIndex = which
            }
            1 -> {
                (owner.dialog as AlertDialog?)?.run {
                    // All three close calls run in the same order as in the apply branch below.
                    cancel()
                    hide()
                    dismiss()
                }
            }
            else -> owner.run {
                // The value -1 means nothing was chosen. The button then does nothing and the
                // dialog stays open.
                if (selectedIndex != -1) {
                    ((items as List<*>)[selectedIndex] as AttachmentQueryRunner).apply {
                        (owner.dialog as AlertDialog?)?.run {
                            // The dialog is closed before the callback runs. The items must be a
                            // List of AttachmentQueryRunner, or the casts throw.
                            cancel()
                            hide()
                            dismiss()
                        }
                        (owner.onItemSelected as (AttachmentQueryRunner) -> Any?).invoke(this)
                    }
                }
            }
        }
    }


}
