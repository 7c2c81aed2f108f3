package app.voip.click

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.util.Pair
import android.view.View
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.SignatureItem
import com.dormeren.smartms.mybusiness.form.widget.signature.SignatureView
import com.dormeren.smartms.ui.view.mybusiness.SignatureDrawView
import form.widget.SignatureWidget

/**
 * The signature dialog's confirm button (DispatchingClickListener kind 13, split out): saves the drawing, or deletes the
 * stored signature when nothing is drawn, then closes the dialog.
 */
class SignatureSaveClickListener(
    private val signatureDrawView: SignatureDrawView,
    private val signatureView: SignatureView,
) : View.OnClickListener {
    override fun onClick(v: View) {
        // No loaded bitmap and nothing drawn counts as a delete: the stored signature is
        // removed and the preview cleared. Otherwise the current drawing is saved.
        if (signatureDrawView.loadedBitmap == null && signatureDrawView.path.isEmpty) {
            signatureView.listener?.let { listener ->
                val signatureWidget = listener as SignatureWidget
                STWLoggerHelper.LOGGER.d(
                    Pair.create("SignatureWidget", "onDelete"),
                    "MY_BUSINESSWIDGET",
                    "Delete signature "
                )
                (signatureWidget.item as SignatureItem).deleteSignature()
            }
            signatureView.signatureBitmap = null
            signatureDrawView.clear()
            signatureView.preview.setImageDrawable(null)

        } else {
            // The bitmap matches the view's current size; a view that has not been laid
            // out has zero width or height, which createBitmap rejects.
            val bitmap: Bitmap = Bitmap.createBitmap(
                signatureDrawView.width, signatureDrawView.height, Bitmap.Config.ARGB_8888
            )
            val canvas: Canvas = Canvas(bitmap)
            // The background is set to white before drawing so the saved bitmap is not
            // transparent behind the strokes.
            signatureDrawView.setBackgroundColor(Color.WHITE)
            signatureDrawView.draw(canvas)
            signatureView.listener?.let { listener ->
                val signatureWidget = listener as SignatureWidget
                STWLoggerHelper.LOGGER.d(
                    Pair.create("SignatureWidget", "onSave"),
                    "MY_BUSINESSWIDGET",
                    "Save new signature "
                )
                (signatureWidget.item as SignatureItem).saveSignature(bitmap)
            }
            // The drawing view is cleared only after its content has been drawn into the
            // bitmap.
            signatureDrawView.clear()
            signatureView.preview.setImageBitmap(bitmap)
        }
        // Both branches mark the signature as modified and close the dialog.
        signatureView.haveChanges = true
        signatureView.callback?.dismiss()
    }
}
