package app.dispatch3

import android.content.DialogInterface
import androidx.lifecycle.viewModelScope
import app.process3.BitmapLoader
import com.dormeren.smartms.mybusiness.activity.ImageEditActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The image editor's "discard the edits" confirmation: clears every added view and stroke, stops
 * drawing, reloads the original image (or resets the editor when there is none) and disables
 * saving. (Kind 4 of the R8-merged DialogClickListener, split out so that the merged class no
 * longer reaches the photo editor; body unchanged.)
 */
class ImageEditDiscardClickListener(@JvmField val activity: ImageEditActivity) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        // Strokes are cleared and drawing mode is stopped before the image is reloaded, so
        // the reload starts from an empty canvas.
        val photoEditorFragment = activity.mPhotoEditorFragment
        photoEditorFragment.photoEditor.clearAllViews()
        photoEditorFragment.stopDrawing()
        val viewModel = activity.mViewModel
        // firstUri wins whenever it is set. secondUri is used only when firstUri is null.
        val uri = viewModel.firstUri ?: viewModel.secondUri
        if (uri != null) {
            val callback = EditorBitmapApplyCallback(activity)
            viewModel.viewModelScope.launch(block = BitmapLoader(activity, uri, callback, null) as suspend CoroutineScope.() -> Unit)
        } else {
            // With neither uri available, the editor is reset to no image instead of
            // loading one.
            activity.mPhotoEditorFragment.setImage(null, true, false)
        }
        // Runs on both paths. After a reset there is nothing new to save, even while the
        // reload is still running.
        activity.setSaveButtonEnabled(false)
    }
}
