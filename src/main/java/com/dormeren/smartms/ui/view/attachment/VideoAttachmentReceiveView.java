/*
 * Shows a received video attachment with its size and thumbnail, and opens it in a media preview
 * on tap. initView inflates the layout, binds the image, content, text and progress views, and
 * calls the base. updateView writes a size label in KB or MB and loads the thumbnail through
 * ThumbnailManager. onImageClick hands the attachment to IntentUtil2.openMediaPreviewAttachment
 * after the base check.
 */
package com.dormeren.smartms.ui.view.attachment;

import app.util.IntentUtil2;

import logging.LogHelper;

import app.attachment5.AttachmentViewMode;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import com.dormeren.smartms.exception.MessageInfectedException;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.data.item.VideoAttachment;

import java.text.DecimalFormat;

import app.media3.ThumbnailManager;

import app.util.CommonUtil;

public class VideoAttachmentReceiveView extends BaseAttachmentTransactionReceiveView {

    public VideoAttachmentReceiveView(Context context, final AttachmentViewMode isLocal) {
        this(context, null, isLocal);
    }

    public VideoAttachmentReceiveView(Context context) {
        this(context, null);
    }

    public VideoAttachmentReceiveView(Context context, AttributeSet attrs, final AttachmentViewMode isLocal) {
        super(context, attrs, isLocal);
    }

    @Override
    public final void initView() {
        View.inflate(getContext(), 2131558563, this);
        attachmentImage = findViewById(2131362246);
        contentView = findViewById(2131363106);
        attachmentText = findViewById(2131362244);
        progressBar = findViewById(2131362247);
        // The base initView runs after all the shared fields above are assigned; the log line
        // follows it.
        super.initView();
        STWLoggerHelper.LOGGER.i(Pair.create("VideoAttachmentReceiveView", "initView"), "ATTACHMENT", "Video Attachment Receive View is displayed");

    }

    @Override
    public final void updateView() {
        // With no attachment bound, neither the size label nor the thumbnail is touched.
        if (attachment == null) return;
        // Bytes to mebibytes as a double: for example, 3670016 bytes gives 3.5.
        double size = (double) attachment.getAttachmentSize() / (1024 * 1024);
        DecimalFormat fmt = new DecimalFormat();
        fmt.setMaximumFractionDigits(2);
        // Exactly two fraction digits, so 3.5 is shown as 3.50; the grouping and decimal
        // separators follow the default locale.
        fmt.setMinimumFractionDigits(2);
        // Below 1 MiB the whole part is 0, so the size is shown in whole KB instead: 512000 bytes
        // is about 0.49 MB and is shown as 500 KB.
        if ((int) size == 0) {
            // Integer division drops the remainder, so 1500 bytes shows as 1.
            long i = attachment.getAttachmentSize() / 1024;
            STWLoggerHelper.LOGGER.i(Pair.create("VideoAttachmentReceiveView", "updateView"), "ATTACHMENT", LogHelper.withPrefix(attachment.getAttachmentSize(), "Video Attachment Receive detail size KB  :"));
            attachmentText.setText(getResources().getString(2132017774, String.valueOf((int) i)));
        } else {
            attachmentText.setText(getResources().getString(2132017775, fmt.format(size)));
            STWLoggerHelper.LOGGER.i(Pair.create("VideoAttachmentReceiveView", "updateView"), "ATTACHMENT", "Video Attachment Receive detail size MB  :" + size);
        }
        // Only at status 5 is the big thumbnail URI passed; otherwise null takes its place and
        // only the regular thumbnail URI is given.
        if (attachment.getAttachmentStatus() == 5) {
            ThumbnailManager.getInstance().loadAttachment(getContext(),
                    CommonUtil.findLifecycle(getContext()),
                    ((VideoAttachment) attachment).getBigThumbnailUri(),
                    attachment.getThumbnailUri(),
                    attachmentImage);
        } else {
            ThumbnailManager.getInstance().loadAttachment(getContext(),
                    CommonUtil.findLifecycle(getContext()),
                    null,
                    attachment.getThumbnailUri(),
                    attachmentImage);
        }
    }

    @Override
    public final void onImageClick() {
        try {
            super.onImageClick();
            // A null attachment is logged as a warning and answered with a short toast instead of
            // opening anything.
            if (attachment == null) {
                STWLoggerHelper.LOGGER.w(Pair.create("VideoAttachmentReceiveView", "onImageClick"), "ATTACHMENT", "Attachment is null");
                Toast.makeText(getContext(), 2132017258, Toast.LENGTH_SHORT).show();
                return;
            }
            STWLoggerHelper.LOGGER.i(Pair.create("VideoAttachmentReceiveView", "onImageClick"), "ATTACHMENT", "Video Image button is pressed ");
            // Opens the preview with 0 as the third argument; a MessageInfectedException from the
            // base check above skips this silently.
            IntentUtil2.openMediaPreviewAttachment(getContext(), attachment, 0);
        } catch (MessageInfectedException ignored) {
        }
    }
}
