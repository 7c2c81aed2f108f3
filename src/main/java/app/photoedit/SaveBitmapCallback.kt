package app.photoedit

import android.graphics.Bitmap

/**
 * Outcome of rendering the photo editor's content into a bitmap (the edited doodle or image of
 * ImageEditActivity): the rendered bitmap, or the failure.
 */
interface SaveBitmapCallback {

    fun onSaveBitmap(saveBitmap: Bitmap)

    fun onFailure(e: Exception?)
}
