package attachment

import android.graphics.Bitmap
import app.media3.LoadCallback
import com.dormeren.smartms.ui.view.attachment.GifAttachmentPreView

/**
 * Fallback of a GIF preview whose GIF could not be decoded (GifAttachmentPreView.updateView: kind 0
 * after the content URI failed, kind 1 after the thumbnail path failed; both end the same way):
 * the thumbnail loaded by ThumbnailManager.loadAttachmentForCallback is shown still, and when none
 * can be loaded the GIF placeholder image is shown, as the GIF attachment views do
 * (AttachmentThumbnailTask).
 */
class BooleanFilterContinuation(private val view: GifAttachmentPreView, private val kind: Int) : LoadCallback() {

    override fun onLoaded(result: Any?) {
        view.attachmentImage?.setImageBitmap(result as Bitmap?)
    }

    override fun onLoadFailed() {
        view.attachmentImage?.setImageResource(2131231728)
    }
}
