/*
 * Displays a link attachment being sent as a title, an optional description and, only for status
 * 1, a thumbnail. A tap opens the link externally. initView binds the layout views that
 * initListeners then uses, so it must run first. initListeners attaches a long-click listener to
 * the title and a click listener with argument 1 to the image. updateView casts the shared
 * attachment field to LinkAttachment, fills the texts and adds a title click listener with
 * argument 0. onImageClick normalizes the link and launches an ACTION_VIEW intent.
 */
package com.dormeren.smartms.ui.view.attachment;

import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import app.attachment5.AttachmentViewMode;
import app.attachment5.LinkSendClickListener;
import app.attachment5.LinkSendLongClickListener;

import app.util.CommonUtil;
import app.media.StringUtil;

import logging.LogHelper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormeren.smartms.R;
import com.dormeren.smartms.exception.MessageInfectedException;
import com.dormeren.smartms.lib.core.api.messaging.STWAttachmentManager;
import com.dormeren.smartms.lib.core.data.item.LinkAttachment;

public class LinkAttachmentSendView extends BaseAttachmentNonTransactionView {

    public TextView titleView;
    public TextView descriptionView;

    public LinkAttachmentSendView(@NonNull Context context) {
        this(context, null);
    }

    public LinkAttachmentSendView(@NonNull Context context, AttachmentViewMode viewMode) {
        this(context, null, viewMode);
    }

    public LinkAttachmentSendView(@NonNull Context context, @Nullable AttributeSet attrs, AttachmentViewMode viewMode) {
        super(context, attrs, viewMode);
    }

    @Override
    public final void initView() {
        inflate(getContext(), R.layout.view_link_attachment_send, this);
        attachmentImage = findViewById(R.id.link_attachment_send_image);
        descriptionView = findViewById(R.id.link_attachment_send_description);
        titleView = findViewById(R.id.link_attachment_send_title);
        LOGGER.i(Pair.create("LinkAttachmentSendView", "initView"), "ATTACHMENT", "Link Attachment Send View is displayed");
    }

    @Override
    public final void initListeners() {
        super.initListeners();
        titleView.setOnLongClickListener(new LinkSendLongClickListener(this));
        attachmentImage.setOnClickListener(new LinkSendClickListener(this, 1));
    }

    /**
     * The attachment is cast once here, so it must be a non-null LinkAttachment.
     */
    @Override
    public final void updateView() {
        //attachment -> LinkAttachment
        LinkAttachment linkAttachment = ((LinkAttachment) attachment);
        //description
        if (!StringUtil.isEmpty(linkAttachment.getDescription())) {
            LOGGER.d(Pair.create("LinkAttachmentSendView", "updateView"), "ATTACHMENT", "Link Attachment Send Description :" + linkAttachment.getDescription());
            // An empty description leaves the view's existing text unchanged.
            descriptionView.setText(linkAttachment.getDescription());
        }
        //title
        if (!StringUtil.isEmpty(linkAttachment.getTitle())) {
            LOGGER.d(Pair.create("LinkAttachmentSendView", "updateView"), "ATTACHMENT", "Link Attachment Send Title :" + linkAttachment.getTitle());
            titleView.setText(linkAttachment.getTitle());
        } else {
            LOGGER.d(Pair.create("LinkAttachmentSendView", "updateView"), "ATTACHMENT", "Link Attachment Send Title :" + linkAttachment.getLink());
            // With no title, the raw link text is shown in its place.
            titleView.setText(linkAttachment.getLink());
        }
        // This listener is replaced on every update. Argument 0 distinguishes title taps from
        // image taps, which use 1.
        titleView.setOnClickListener(new LinkSendClickListener(this, 0));
        //image
        if (linkAttachment.getStatus() == 1) {
            // The thumbnail is loaded only when the link status equals 1. For any other status,
            // the image view keeps what it already shows.
            String attachmentThumbnailPath = linkAttachment.getThumbnailPath();
            LogHelper.logValue("Link Attachment Thumbnail Path :", attachmentThumbnailPath, LOGGER, Pair.create("LinkAttachmentSendView", "updateView"), "ATTACHMENT");
            attachmentImage.setBackgroundColor(Color.TRANSPARENT);
            // The bitmap from the thumbnail path is set as returned, without a check.
            Bitmap thumbnail = STWAttachmentManager.getInstance().getAttachmentBitmapFromPath(attachmentThumbnailPath);
            attachmentImage.setImageBitmap(thumbnail);
        }
    }

    @Override
    public final void onImageClick() {
        LOGGER.i(Pair.create("LinkAttachmentSendView", "onImageClick"), "ATTACHMENT", "Link Attachment Send Image Button is pressed");
        try {
            // A MessageInfectedException from the base check ends the tap silently through the
            // outer catch.
            super.onImageClick();
            String link = ((LinkAttachment) attachment).getLink();
            // An empty link launches nothing.
            if (StringUtil.isEmpty(link)) {
                return;
            }
            try {
                // The link is normalized before parsing. Any failure to build or start the intent
                // is logged as a warning and reported with a toast.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(CommonUtil.normalizeUrl(link)));
                getContext().startActivity(intent);
            } catch (Exception e) {
                LOGGER.w(Pair.create("LinkAttachmentSendView", "onImageClick"), "ATTACHMENT", " Exception press :" + e.getMessage());
                Toast.makeText(getContext(), R.string.error_opening_url, Toast.LENGTH_SHORT).show();
            }
        } catch (MessageInfectedException e) {}
    }
}
