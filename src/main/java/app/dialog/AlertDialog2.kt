package app.dialog

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import app.settings.WalkieTalkieSettingsHelper

/**
 * Single-choice picker of the voice settings screen: [options] as a radio list with
 * [resultSelection] checked (-1 for none). A tap on an entry stores that index for the setting
 * [listType] names (app.settings.ChecklistViewModel.PICKER_LIST_TYPE_*, through
 * WalkieTalkieSettingsHelper.saveSelectedOption), keeps it in [resultSelection] and closes the
 * picker; dismissing it without a tap stores nothing.
 */
class AlertDialog2(
    private val context: Context,
    var resultSelection: Int,
    private val listType: Int,
    private val options: List<String>
) : DialogInterface.OnClickListener {

    private var dialog: AlertDialog? = null

    /** Shows the picker; a second call while it is open shows a fresh one with the current selection. */
    fun show() {
        dialog?.dismiss()
        dialog = DialogHelper.showSingleChoiceDialog(context, options.toTypedArray(), resultSelection, this)
    }

    override fun onClick(dialog: DialogInterface, which: Int) {
        resultSelection = which
        WalkieTalkieSettingsHelper.saveSelectedOption(context, listType, which)
        dialog.dismiss()
    }
}
