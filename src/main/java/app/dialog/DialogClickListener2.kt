package app.dialog

import android.content.DialogInterface

/**
 * Dialog button listener that hands the click to its action; which is the button's index
 * (1 positive, 0 negative).
 */
class DialogClickListener2(
    private val action: DialogInterface.OnClickListener,
    private val which: Int
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, whichButton: Int) {
        action.onClick(dialog, which)
    }
}
