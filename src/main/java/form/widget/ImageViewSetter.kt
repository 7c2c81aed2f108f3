/*
 * Puts a callback's image into an ImageView: kind 0 sets a nullable Bitmap, and any other kind
 * fits a non-null Drawable to the view.
 */
package form.widget

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import app.config3.fitDrawableToView

class ImageViewSetter(@JvmField val imageView: ImageView, @JvmField val kind: Int) : Function1<Any?, Unit>
{
   override fun invoke(param1: Any?) {
      when (kind) {
         0 -> imageView.setImageBitmap(param1 as Bitmap?)
         else -> imageView.fitDrawableToView(param1 as Drawable)
      }
   }
}
