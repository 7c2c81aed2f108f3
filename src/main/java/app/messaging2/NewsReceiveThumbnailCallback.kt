package app.messaging2

import app.media3.ThumbnailManager
import app.util.CommonUtil
import com.dormeren.smartms.lib.core.api.STWOperationCallback
import com.dormeren.smartms.lib.core.api.messaging.MessagingError
import com.dormeren.smartms.lib.core.api.messaging.STWAttachmentManager
import com.dormeren.smartms.ui.view.attachment.NewsAttachmentReceiveView

/**
 * Thumbnail download retried by NewsAttachmentReceiveView (retryDownloadAttachmentThumbnail) for a received news message:
 * once done, the stored attachment is read again and its thumbnail loaded into the view; a
 * failure does nothing. (Kind 15 of CallbackDispatcher.)
 */
class NewsReceiveThumbnailCallback(@JvmField val target: NewsAttachmentReceiveView) : STWOperationCallback<MessagingError> {

    override fun onSuccess() {
        val view: NewsAttachmentReceiveView = target
        // The attachment is looked up again by id after success so the thumbnail comes
        // from the stored record, not the held copy.
        val stored = STWAttachmentManager.getInstance().getAttachmentById(view.getContext(), view.attachment.attachmentId) ?: return
        view.attachment=stored
        ThumbnailManager
            .getInstance()
            .loadAttachment(view.getContext(), CommonUtil.findLifecycleOfView(view), view.attachment.thumbnailUri, null, view.attachmentImage)
    }

    override fun onError(error: MessagingError) {
    }
}
