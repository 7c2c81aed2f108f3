package app.messaging2

import app.media3.ThumbnailManager
import app.util.CommonUtil
import com.dormeren.smartms.lib.core.api.STWOperationCallback
import com.dormeren.smartms.lib.core.api.messaging.MessagingError
import com.dormeren.smartms.lib.core.api.messaging.STWAttachmentManager
import com.dormeren.smartms.ui.view.attachment.NewsAttachmentSendView

/**
 * Thumbnail download retried by NewsAttachmentSendView (retryDownloadAttachmentThumbnail) for a sent news message:
 * once done, the stored attachment is read again and its thumbnail loaded into the view; a
 * failure does nothing. (Kind 16 of CallbackDispatcher.)
 */
class NewsSendThumbnailCallback(@JvmField val target: NewsAttachmentSendView) : STWOperationCallback<MessagingError> {

    override fun onSuccess() {
        val view: NewsAttachmentSendView = target
        view.attachment=STWAttachmentManager.getInstance().getAttachmentById(view.getContext(), view.attachment.attachmentId)
        // Only this view checks the lookup result for null; the other two read thumbnailUri
        // straight away.
        if(view.attachment!=null){ThumbnailManager
            .getInstance()
            .loadAttachment(view.getContext(), CommonUtil.findLifecycleOfView(view), view.attachment.thumbnailUri, null, view.attachmentImage)}
    }

    override fun onError(error: MessagingError) {
    }
}
