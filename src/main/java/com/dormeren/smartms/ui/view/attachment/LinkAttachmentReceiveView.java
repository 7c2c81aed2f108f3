/*
 * Displays a received link attachment as a title, an optional description and a thumbnail, and
 * opens the link in an external app on tap. initView binds the image, title and description views.
 * initListeners then attaches a long-click listener to the title and a click listener with
 * argument 1 to the image, so initView must run first. updateView fills the texts from the shared
 * attachment field cast to LinkAttachment and gives the title its own click listener. onImageClick
 * normalizes the link and launches an ACTION_VIEW intent.
 */
package com.dormeren.smartms.ui.view.attachment;

import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import app.attachment5.AttachmentViewMode;
import app.attachment5.LinkReceiveClickListener;
import app.attachment5.LinkReceiveLongClickListener;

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
import androidx.appcompat.widget.AppCompatImageView;

import com.dormeren.smartms.R;
import com.dormeren.smartms.exception.MessageInfectedException;
import com.dormeren.smartms.lib.core.api.messaging.STWAttachmentManager;
import com.dormeren.smartms.lib.core.data.item.LinkAttachment;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public class LinkAttachmentReceiveView extends BaseAttachmentNonTransactionView {

    /**
     * Shows the link title, or the link itself when the title is empty.
     */
    public TextView titleView;
    public CustomFontTextView descriptionView;

    public LinkAttachmentReceiveView(@NonNull Context context) {
        this(context, null);
    }

    public LinkAttachmentReceiveView(@NonNull Context context, AttachmentViewMode viewMode) {
        this(context, null, viewMode);
    }

    public LinkAttachmentReceiveView(@NonNull Context context, @Nullable AttributeSet attrs, AttachmentViewMode viewMode) {
        super(context, attrs, viewMode);
    }

    @Override
    public final void initView() {
        inflate(getContext(), R.layout.view_link_attachment_receive, this);
        attachmentImage = (AppCompatImageView) findViewById(R.id.link_attachment_image);
        descriptionView = (CustomFontTextView) findViewById(R.id.link_attachment_description);
        titleView = (TextView) findViewById(R.id.link_attachment_title);
        LOGGER.i(Pair.create("LinkAttachmentReceiveView", "initView"), "ATTACHMENT", "Link Attachment Receive View is displayed");
    }

    @Override
    public final void initListeners() {
        super.initListeners();
        titleView.setOnLongClickListener(new LinkReceiveLongClickListener(this));
        attachmentImage.setOnClickListener(new LinkReceiveClickListener(this, 1));
    }

    /**
     * Every access casts attachment to LinkAttachment, so the view must hold a non-null
     * LinkAttachment before updating.
     */
    @Override
    public final void updateView() {
        //description
        if (!StringUtil.isEmpty(((LinkAttachment) attachment).getDescription())) {
            LOGGER.d(Pair.create("LinkAttachmentReceiveView", "updateView"), "ATTACHMENT", "Link Attachment Receive Description :" + ((LinkAttachment) attachment).getDescription());
            // An empty description leaves the view's existing text unchanged.
            descriptionView.setText(((LinkAttachment) attachment).getDescription());
        }
        //title
        if (!StringUtil.isEmpty(((LinkAttachment) attachment).getTitle())) {
            LOGGER.d(Pair.create("LinkAttachmentReceiveView", "updateView"), "ATTACHMENT", "Link Attachment Receive Title :" + ((LinkAttachment) attachment).getTitle());
            titleView.setText(((LinkAttachment) attachment).getTitle());

        } else {
            LOGGER.d(Pair.create("LinkAttachmentReceiveView", "updateView"), "ATTACHMENT", "Link Attachment Receive Title :" + ((LinkAttachment) attachment).getLink());
            // With no title, the raw link text is shown in its place.
            titleView.setText(((LinkAttachment) attachment).getLink());
        }
        // The title listener uses argument 0, while the image listener from initListeners uses 1.
        // This listener is replaced on every update.
        titleView.setOnClickListener(new LinkReceiveClickListener(this, 0));
        //image
        String attachmentThumbnailPath = this.attachment.getThumbnailPath();
        LogHelper.logValue("Link Attachment Thumbnail Path :", attachmentThumbnailPath, LOGGER, Pair.create("LinkAttachmentReceiveView", "updateView"), "ATTACHMENT");
        // The background is cleared before the thumbnail is drawn over it.
        attachmentImage.setBackgroundColor(Color.TRANSPARENT);
        // The bitmap read from the thumbnail path is set as returned, without a check.
        Bitmap thumbnail = STWAttachmentManager.getInstance().getAttachmentBitmapFromPath(attachmentThumbnailPath);
        attachmentImage.setImageBitmap(thumbnail);
    }

    @Override
    public final void onImageClick() {
        LOGGER.i(Pair.create("LinkAttachmentReceiveView", "onImageClick"), "ATTACHMENT", "Link Attachment Receive Image Button is pressed");
        try {
            // The base check runs first. A MessageInfectedException from it ends the tap silently
            // through the outer catch.
            super.onImageClick();
            String link = ((LinkAttachment) attachment).getLink();
            // An empty link launches nothing.
            if (StringUtil.isEmpty(link)) {
                return;
            }
            try {
                // The link is normalized before parsing. Any failure to build or start the intent,
                // such as no app handling the URI, is logged as a warning and reported with a
                // toast.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(CommonUtil.normalizeUrl(link)));
                getContext().startActivity(intent);
            } catch (Exception e) {
                LOGGER.w(Pair.create("LinkAttachmentReceiveView", "onImageClick"), "ATTACHMENT", " Error when press at Link :" + e.getMessage());
                Toast.makeText(getContext(), R.string.error_opening_url, Toast.LENGTH_SHORT).show();
            }
        } catch (MessageInfectedException e) {}
    }
}
