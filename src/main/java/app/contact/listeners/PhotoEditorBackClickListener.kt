package app.contact.listeners

import android.util.Pair
import android.view.View
import app.dispatch3.ImageEditDiscardClickListener
import app.processform.ImageEditChangeListener
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import dialogs.DialogHelper
import photoeditor.fragment.PhotoEditorFragment

/**
 * Back (toolbar navigation) of the photo editor (PhotoEditorFragment): leaves text mode, or asks to
 * discard unsaved edits, or closes the editor. Split out of the R8-merged ViewClickDispatcher (its
 * kind 10), body unchanged.
 */
class PhotoEditorBackClickListener(val target: PhotoEditorFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        val frag = target
        when {
            // While text input is showing, back leaves text mode only; the screen is not
            // closed and the callback is not consulted.
            frag.textInput.visibility == View.VISIBLE -> {
                frag.textInput.visibility = View.INVISIBLE
                frag.textItem.setIcon(2131231512)
                frag.colorPicker.visibility = View.INVISIBLE
                frag.updateMenuItems()
                frag.editMode = 0
                frag.toolbar.setNavigationIcon(2131231507)
            }
            frag.callback != null -> {
                // A confirmation is asked for only when there are unsaved edits or added
                // views; otherwise the activity finishes at once.
                if ((!frag.defaultImageLoaded && frag.dirty) || frag.editorView.addedViewNumber != 0) {
                    val listener = frag.callback as ImageEditChangeListener
                    STWLoggerHelper.LOGGER.i(
                        Pair.create("ImageEditActivity", "onClickDiscard"), "MY_BUSINESS",
                        "discard button is clicked"
                    )
                    val activity = listener.activity
                    DialogHelper.showConfirmationDialog(
                        activity, 2132018323, 2132018321, 2132018322, 2132017765, false,
                        ImageEditDiscardClickListener(activity), { dialog, _ -> dialog.dismiss() }
                    )
                } else {
                    val listener = frag.callback as ImageEditChangeListener
                    STWLoggerHelper.LOGGER.i(
                        Pair.create("ImageEditActivity", "onClickBack"), "MY_BUSINESS",
                        "back button is clicked"
                    )
                    listener.activity.finish()
                }
            }
        }
    }
}
