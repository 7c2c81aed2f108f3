/*
 * Completion callback for a YouTube thumbnail download on a send view, with the view and the
 * attachment fixed at construction. On success it reloads the stored attachment by id, swaps it
 * into the view, and loads that attachment's URI into the view's image through ThumbnailManager,
 * bound to the view's lifecycle. On error it does nothing.
 */
package app.attachment5;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.Error;
import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.messaging.STWAttachmentManager;
import com.dormeren.smartms.lib.core.data.item.BaseAttachment;
import com.dormeren.smartms.lib.core.data.item.YoutubeAttachment;
import com.dormeren.smartms.ui.view.attachment.YoutubeAttachmentSendView;

import app.media3.ThumbnailManager;
import app.util.CommonUtil;

public final class YoutubeThumbnailCallback implements STWOperationCallback
{
    public final YoutubeAttachmentSendView youtubeSendView;
    public final YoutubeAttachment attachment;

    public YoutubeThumbnailCallback(YoutubeAttachmentSendView youtubeAttachmentSendView, YoutubeAttachment youtubeAttachment) {
        this.youtubeSendView = youtubeAttachmentSendView;
        this.attachment = youtubeAttachment;
    }

    /**
     * An error leaves the view unchanged and writes no log.
     */
    @Override
    public final void onError(Error obj) {
    }

    @Override
    public final void onSuccess() {
        STWLoggerHelper.LOGGER.i(Pair.create("YoutubeAttachmentSendView", "updateView"), "ATTACHMENT", "Youtube thumbnail downloaded");
        STWAttachmentManager attachmentManager = STWAttachmentManager.getInstance();
        YoutubeAttachmentSendView youtubeDownloadThumbnailCallback = this.youtubeSendView;
        // Reloads the attachment by id, so the view holds the stored record, which carries the
        // thumbnail URI, rather than the instance passed in.
        // An attachment deleted meanwhile leaves the view as it is.
        BaseAttachment stored = attachmentManager.getAttachmentById(youtubeDownloadThumbnailCallback.getContext(), this.attachment.getAttachmentId());
        if (stored == null) {
            return;
        }
        // This assignment must come before the load, because the load reads the URI from the
        // view's attachment field, which would otherwise still hold the earlier instance.
        youtubeDownloadThumbnailCallback.attachment = stored;
        ThumbnailManager thumbnailManager = ThumbnailManager.getInstance();
        // CommonUtil.findLifecycleOfView supplies the lifecycle the load is tied to, and the image
        // is loaded into the view's attachmentImage field.
        thumbnailManager.loadAttachment(youtubeDownloadThumbnailCallback.getContext(), CommonUtil.findLifecycleOfView(youtubeDownloadThumbnailCallback), youtubeDownloadThumbnailCallback.attachment.getAttachmentUri(), null, youtubeDownloadThumbnailCallback.attachmentImage);
    }
}
