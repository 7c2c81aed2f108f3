package app.dispatch3

import android.graphics.Bitmap
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.mybusiness.activity.ImageEditActivity

/**
 * Puts the reloaded original bitmap back into the image editor once its edits were discarded; a
 * null bitmap is only logged. (Kind 12 of the R8-merged DispatchLambda, split out with its only
 * builder, ImageEditDiscardClickListener, so the merged class no longer reaches the photo editor.)
 */
class EditorBitmapApplyCallback(@JvmField val activity: ImageEditActivity) : (Any?) -> Any? {

    override fun invoke(input: Any?): Any? {
        val bitmap = input as Bitmap?
        if (bitmap != null) {
            activity.mPhotoEditorFragment
                .setImage(bitmap, true, false)
        } else {
            STWLoggerHelper.LOGGER.w(
                Pair.create("ImageEditActivity", "onClickDiscard"),
                "MY_BUSINESS",
                "cannot load default bitmap!"
            )
        }
        return Unit
    }
}
