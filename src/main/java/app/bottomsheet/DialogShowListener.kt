package app.bottomsheet

import android.content.DialogInterface

internal class DialogShowListener(private val sheet: DialogSheet) : DialogInterface.OnShowListener {
    override fun onShow(dialog: DialogInterface?) {
        // The height is read in onShow because the view has been laid out by then; earlier it can
        // read 0.
        sheet.dialogHeight = sheet.dialogView.height.toFloat()
        // animate from the full dialog height down to a quarter of it
        sheet.slideAnimator.setFloatValues(sheet.dialogHeight, 0.25f * sheet.dialogHeight)
        sheet.slideAnimator.start()
    }
}
