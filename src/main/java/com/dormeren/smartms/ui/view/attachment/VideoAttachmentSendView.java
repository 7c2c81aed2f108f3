/*
 * Shows a sent video attachment as a size label and thumbnail, and opens a media preview when it
 * is tapped. initView inflates the layout and binds the inherited view fields, so it must run
 * before updateView and initListeners, which both use those views. updateView returns early when
 * no attachment is set; otherwise it picks a KB or MB label from the byte size and asks
 * ThumbnailManager to load the image. initListeners routes taps on contentView to onImageClick,
 * which runs the base click handling first and only then decides whether to open the preview.
 */
package com.dormeren.smartms.ui.view.attachment;

import app.res.DrawableLoader;

import app.util.CommonUtil;
import app.util.IntentUtil2;

import logging.LogHelper;

import app.attachment5.AttachmentViewMode;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormeren.smartms.R;
import com.dormeren.smartms.exception.MessageInfectedException;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.messaging.STWMessagingManager;
import com.dormeren.smartms.lib.core.data.item.VideoAttachment;

import java.text.DecimalFormat;

import app.media3.ThumbnailManager;

public class VideoAttachmentSendView extends BaseAttachmentTransactionSendView {

    public static final int DEFAULT_FLAG = 0;

    /**
     * Java resolves the null to the AttachmentViewMode overload, so this view is built with
     * neither attributes nor a mode.
     */
    public VideoAttachmentSendView(@NonNull Context context) {
        this(context, null);
    }

    public VideoAttachmentSendView(@NonNull Context context, AttachmentViewMode attachmentViewMode) {
        this(context, null, attachmentViewMode);
    }

    public VideoAttachmentSendView(@NonNull Context context, @Nullable AttributeSet attrs, AttachmentViewMode attachmentViewMode) {
        super(context, attrs, attachmentViewMode);
    }

    @Override
    public final void initView() {
        View.inflate(getContext(), R.layout.video_attachment_send_detail_view, this);
        attachmentImage = findViewById(R.id.imageView);
        contentView = findViewById(R.id.contentView);
        progressBar = findViewById(R.id.progressBar);
        attachmentText = findViewById(R.id.text);
        // The relative variant puts the video icon at the start edge, which is the right side in
        // RTL layouts, using the drawable's own size.
        attachmentText.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableLoader.getDrawable(getContext(), R.drawable.ic_video_chat_24dp), null, null, null);
        STWLoggerHelper.LOGGER.i(Pair.create(VideoAttachmentSendView.class.getSimpleName(), "initView"), "ATTACHMENT", "Video Attachment Send View is displayed");
    }

    @Override
    public final void updateView() {
        if (attachment == null)
            return;

        long attachmentSize = attachment.getAttachmentSize();
        // Bytes are converted to binary megabytes; for example, 3,670,016 bytes gives 3.5, shown
        // as "3.50".
        double mo = (double) attachmentSize / (1024.00 * 1024.00);
        DecimalFormat df = new DecimalFormat();
        // Setting both the minimum and maximum to 2 forces exactly two decimals, so 3.5 becomes
        // "3.50" and 3.456 rounds to "3.46".
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);
        // Sizes under 1 MB truncate to 0 here and get a KB label instead; for example, 524,288
        // bytes gives mo 0.5, so the label uses 512 KB.
        if ((int) mo == 0) {
            // Integer division truncates, so 1,500 bytes shows as 1 KB and anything under 1,024
            // bytes shows as 0.
            int ko = (int) (attachmentSize / 1024l);
            attachmentText.setText(getResources().getString(R.string.attach_video, String.valueOf(ko)));
            STWLoggerHelper.LOGGER.i(Pair.create(VideoAttachmentSendView.class.getSimpleName(), "updateView"), "ATTACHMENT", LogHelper.withPrefix(attachmentSize, "Video Attachment Send detail size KB  :"));
        } else {
            attachmentText.setText(getResources().getString(R.string.attach_video_mo, df.format(mo)));
            STWLoggerHelper.LOGGER.i(Pair.create(VideoAttachmentSendView.class.getSimpleName(), "updateView"), "ATTACHMENT", "Video Attachment Send detail size MB  :" + mo);
        }


        // The attachment must be a VideoAttachment or this cast throws; the big thumbnail URI is
        // passed first and the regular thumbnail URI second.
        ThumbnailManager.getInstance().loadAttachment(
                getContext(),
                CommonUtil.findLifecycle(getContext()),
                ((VideoAttachment) this.attachment).getBigThumbnailUri(),
                attachment.getThumbnailUri(),
                attachmentImage);
    }

    @Override
    public final void initListeners() {
        super.initListeners();
        // If the layout lacks contentView, no tap handling is installed, but the base listeners
        // set above still apply.
        if (contentView == null)
            return;
        contentView.setOnClickListener(v -> onImageClick());
    }

    @Override
    public final void onImageClick() {
        STWLoggerHelper.LOGGER.i(Pair.create(VideoAttachmentSendView.class.getSimpleName(), "onImageClick"), "ATTACHMENT", "Video Image button is pressed");
        try {
            // When the base handler throws MessageInfectedException, the catch below swallows it
            // and nothing is opened.
            super.onImageClick();
            if (attachment == null)
                return;

            Uri attachmentUri = attachment.getAttachmentUri();

            // The preview path is taken when the status equals 5 or the transfer type equals 0;
            // any other combination falls through to the message lookup.
            if ((attachment.getAttachmentStatus() == 5) || (attachment.getTransferType() == 0)) {
                // Without a local URI there is no file to preview, so the user gets a toast
                // instead.
                if (attachmentUri != null) {
                    IntentUtil2.openMediaPreviewAttachment(getContext(), attachment, 0);
                } else {
                    STWLoggerHelper.LOGGER.d(Pair.create(VideoAttachmentSendView.class.getSimpleName(), "onImageClick"), "ATTACHMENT", "Video Attachment file is not exist");
                    Toast.makeText(getContext(), R.string.video_not_exist, Toast.LENGTH_SHORT).show();
                }
            }
            else if (STWMessagingManager.getInstance().getMessageByAttachmentId(getContext(), attachment.getAttachmentId()).getBoxType() == 2) {
                attachment.getTransferType();
            }
        } catch (MessageInfectedException ignored) {
        }
    }
}
