/*
 * Shows a video attachment as a preview tile. initView inflates the layout and binds the image and
 * thumbnail views. updateView asks ThumbnailManager to load the big thumbnail and the regular
 * thumbnail URI into the image, tied to the lifecycle found from the context.
 */
package com.dormeren.smartms.ui.view.attachment;

import app.attachment5.AttachmentViewMode;

import app.util.CommonUtil;

import app.media3.ThumbnailManager;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.data.item.VideoAttachment;

public class VideoAttachmentPreView extends BaseAttachmentPreview {


    public VideoAttachmentPreView(Context context, final AttachmentViewMode isLocal) {
        this(context, null, isLocal);
    }

    public VideoAttachmentPreView(Context context) {
        this(context, null);
    }

    public VideoAttachmentPreView(Context context, AttributeSet attrs, final AttachmentViewMode isLocal) {
        super(context, attrs, isLocal);
    }

    @Override
    public final void initView() {
        View.inflate(getContext(), 2131558562, this);
        attachmentImage = findViewById(2131362246);
        thumbnailView = findViewById(2131362245);
        STWLoggerHelper.LOGGER.i(Pair.create("VideoAttachmentPreView", "initView"), "ATTACHMENT", "Video Attachment Preview is displayed");
    }

    @Override
    public final void updateView() {
        // With no attachment bound yet, the image is left as it is.
        if (attachment == null) return;
        // Both URIs are always passed here, whereas the receive view passes null for the big one
        // unless the status is 5.
        ThumbnailManager.getInstance().loadAttachment(getContext(),
                CommonUtil.findLifecycle(getContext()),
                ((VideoAttachment) attachment).getBigThumbnailUri(),
                attachment.getThumbnailUri(),
                attachmentImage);
    }
}
