package imaging

import android.graphics.BitmapFactory
import android.view.ViewTreeObserver
import android.widget.ImageView

/**
 * Shows the picture file at [path] in [view] once the view is measured: the file is decoded
 * subsampled to the view's size (a power of two, so a 4000 px photo in a 1000 px view is read at
 * 1/4). Runs once; the listener removes itself.
 */
class ImagePreDrawListener(private val path: String, private val view: ImageView) : ViewTreeObserver.OnPreDrawListener {

    override fun onPreDraw(): Boolean {
        view.viewTreeObserver.removeOnPreDrawListener(this)
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        var sampleSize = 1
        if (view.width > 0 && view.height > 0) {
            while (bounds.outWidth / (sampleSize * 2) >= view.width && bounds.outHeight / (sampleSize * 2) >= view.height) {
                sampleSize *= 2
            }
        }
        val bitmap = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sampleSize })
        if (bitmap != null) view.setImageBitmap(bitmap)
        return true
    }
}
