package app.dispatch

import android.content.DialogInterface
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

/**
 * The negative button of the single-choice dialogs: kind 15 the channel dialog, 16 the option list
 * dialog (PositiveClickListener is their positive button); it closes the dialog without a choice.
 */
class NegativeClickListener(private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        STWLoggerHelper.LOGGER.w(Pair.create("DialogUtilKt", if (kind == 15) "displayDialog" else "showOptionLisDialog"), "DIALOG", "negative button pressed")
        dialog.dismiss()
    }
}
