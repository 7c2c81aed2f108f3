/*
 * Runs when an operation on a sent location attachment finishes. On success it looks up the view's
 * attachment again by id and loads that record's thumbnail into the view's image. The view must
 * already hold an attachment, because its id is read on success.
 */
package app.attachment5;

import android.util.Pair;

import app.media3.ThumbnailManager;
import app.util.CommonUtil;

import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.messaging.MessagingError;
import com.dormeren.smartms.lib.core.api.messaging.STWAttachmentManager;
import com.dormeren.smartms.lib.core.data.item.LocationAttachment;
import com.dormeren.smartms.ui.view.attachment.LocationAttachmentSendView;

public final class LocationSendCallback implements STWOperationCallback {

    public final LocationAttachmentSendView view;

    public LocationSendCallback(LocationAttachmentSendView view) {
        this.view = view;
    }

    @Override
    public void onSuccess() {

        STWLoggerHelper.LOGGER.d(Pair.create("LocationAttachmentSendView", "updateView"),
                "ATTACHMENT", "onSuccess retry Download Attachment Thumbnail");
        // The record is fetched again from the attachment manager, so the thumbnail URI comes from
        // the stored record, not from the view's object. The record must be a LocationAttachment,
        // or the cast throws.
        LocationAttachment locationAttachment = (LocationAttachment) STWAttachmentManager.getInstance().getAttachmentById(view.getContext(),
                view.attachment.getAttachmentId());
        // An attachment deleted meanwhile leaves the view as it is.
        if (locationAttachment == null) {
            return;
        }
        // The thumbnail goes into the view's attachmentImage, using the lifecycle that CommonUtil
        // finds for the view.
        ThumbnailManager.getInstance().loadAttachment(view.getContext(),
                CommonUtil.findLifecycleOfView(view), locationAttachment.getThumbnailUri(), null,
                view.attachmentImage);
    }

    @Override
    public void onError(com.dormeren.smartms.lib.core.api.Error error) {
        MessagingError messagingError = (MessagingError) error;
    }

}
