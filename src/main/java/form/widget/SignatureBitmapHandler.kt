/*
 * Kind 0 asks the signature item to load its bitmap and passes a kind 1 handler as the callback.
 * Kind 1 stores that bitmap on the signature view, makes the widget the view's listener and shows
 * the bitmap in the preview, clearing the preview when the bitmap is null.
 */
package form.widget

import android.graphics.Bitmap
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.SignatureItem
import com.dormeren.smartms.mybusiness.form.widget.signature.SignatureView

class SignatureBitmapHandler(@JvmField val widget: SignatureWidget, @JvmField val kind: Int) : Function1<Any?, Unit>
{
   override fun invoke(param1: Any?) {
      when (kind) {
         0 -> (widget.item as SignatureItem).loadSignatureBitmap(SignatureBitmapHandler(widget, 1))
         else -> {
            val bitmap = param1 as Bitmap?
            val view: SignatureView = widget.signatureView
            view.signatureBitmap = bitmap
            view.listener = widget
            if (bitmap == null) {
               view.preview.setImageDrawable(null)
            } else {
               view.preview.setImageBitmap(bitmap)
            }
         }
      }
   }
}
