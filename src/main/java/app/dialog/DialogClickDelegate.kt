package app.dialog

import android.content.DialogInterface

class DialogClickDelegate(
    val callback: (DialogInterface, Int) -> Unit,
    val kind: Int
) : DialogInterface.OnClickListener {

    /* Every kind forwards the click to the wrapped callback */
    override fun onClick(dialog: DialogInterface, which: Int) {
        // Every kind value currently forwards the click the same way.
        when (kind) {
            0 -> callback.invoke(dialog, which)
            else -> callback.invoke(dialog, which)
        }
    }
}
