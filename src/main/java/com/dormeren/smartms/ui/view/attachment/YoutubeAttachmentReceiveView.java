/*
 * Shows a received YouTube link with its title, publish date and thumbnail, and opens the link in
 * an external app. initView binds the views, and initListeners then attaches long-press and click
 * listeners. updateView fills the texts and starts a thumbnail load. When the attachment has no
 * local URI, it also asks STWAttachmentManager to download the thumbnail again, and on success it
 * swaps in the reloaded attachment and loads the image a second time. Taps arrive through
 * YoutubeReceiveClickListener, and onImageClick turns them into an ACTION_VIEW intent for the
 * stored URL.
 */
package com.dormeren.smartms.ui.view.attachment;

import app.util.DateUtils2;
import app.util.CommonUtil;
import app.util.StringUtils;

import app.ui.longpress.ViewLongClickListener;

import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.api.messaging.MessagingError;

import app.attachment5.AttachmentViewMode;
import app.attachment5.YoutubeReceiveClickListener;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormeren.smartms.R;
import com.dormeren.smartms.exception.MessageInfectedException;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.messaging.STWAttachmentManager;
import com.dormeren.smartms.lib.core.data.item.YoutubeAttachment;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

import app.media3.ThumbnailManager;

public class YoutubeAttachmentReceiveView extends BaseAttachmentNonTransactionView {

    public static final int DEFAULT_FLAG = 0;

    public CustomFontTextView titleView;
    public CustomFontTextView dateView;
    public LinearLayout container;

    public YoutubeAttachmentReceiveView(@NonNull Context context) {
        this(context, null);
    }

    public YoutubeAttachmentReceiveView(@NonNull Context context, AttachmentViewMode attachmentViewMode) {
        this(context, null, attachmentViewMode);
    }

    public YoutubeAttachmentReceiveView(@NonNull Context context, @Nullable AttributeSet attrs, AttachmentViewMode attachmentViewMode) {
        super(context, attrs, attachmentViewMode);
    }


    @Override
    public final void initView() {
        View.inflate(getContext(), R.layout.youtube_attachment_receive_detail_view, this);
        attachmentImage = findViewById(R.id.videoThumbnail);
        container = findViewById(R.id.container);
        titleView = findViewById(R.id.youtubeReceiveTitle);
        dateView = findViewById(R.id.youtubeReceiveDate);
        STWLoggerHelper.LOGGER.i(Pair.create(YoutubeAttachmentReceiveView.class.getSimpleName(), "initView"), "ATTACHMENT", "Youtube Attachment Receive View is displayed");
    }

    @Override
    public final void initListeners() {
        super.initListeners();
        // titleView is used without a null check, so initView must already have bound it; 4 is the
        // code passed to the long-press listener here, while the send view passes 5.
        titleView.setOnLongClickListener(new ViewLongClickListener(4, this));
        if (attachmentImage == null)
            return;
        // The image listener gets 1, while the title listener set in updateView gets 0.
        attachmentImage.setOnClickListener(new YoutubeReceiveClickListener(this, 1));
    }

    @Override
    public final void onImageClick() {
        STWLoggerHelper.LOGGER.i(Pair.create(YoutubeAttachmentReceiveView.class.getSimpleName(), "onImageClick"), "ATTACHMENT", "Youtube Image Button is pressed");
        try {
            // A MessageInfectedException from the base handler skips opening the URL and is
            // silently ignored.
            super.onImageClick();
            String url = ((YoutubeAttachment) attachment).getUrl();
            // When the URL is empty, the tap does nothing.
            if (!StringUtils.isEmpty(url)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // When no installed app handles the intent, ActivityNotFoundException is caught
                // below and only logged.
                getContext().startActivity(intent);
            }
        } catch (MessageInfectedException ignored) {
        } catch (ActivityNotFoundException e) {
            STWLoggerHelper.LOGGER.i(Pair.create(YoutubeAttachmentReceiveView.class.getSimpleName(), "onImageClick"), "ATTACHMENT", "No application can open the Youtube URL");
        }
    }

    @Override
    public final void updateView() {
        // Unlike the preview view, there is no null check, so the attachment must already be set
        // to a YoutubeAttachment.
        YoutubeAttachment youtubeAttachment = (YoutubeAttachment) this.attachment;
        // The container is made visible on every bind, whatever its state was before.
        container.setVisibility(VISIBLE);
        // A fresh title click listener is installed on each update, replacing the previous one.
        titleView.setOnClickListener(new YoutubeReceiveClickListener(this, 0));
        titleView.setText(youtubeAttachment.getTitle());
        // The date text is set when publishedAt is non-empty and cleared otherwise, so recycled
        // views do not keep the previous text.
        if (!StringUtils.isEmpty(youtubeAttachment.getPublishedAt())) {
            dateView.setText(DateUtils2.formatIsoDate(youtubeAttachment.getPublishedAt()));
            STWLoggerHelper.LOGGER.d(Pair.create(YoutubeAttachmentReceiveView.class.getSimpleName(), "updateView"), "ATTACHMENT", "Youtube Attachment Receive details date :" + DateUtils2.formatIsoDate(youtubeAttachment.getPublishedAt()));
        } else {
            dateView.setText("");
        }

        // This first load runs even when the URI is null, and the retry below covers that case.
        ThumbnailManager.getInstance().loadAttachment(
                getContext(),
                CommonUtil.findLifecycle(getContext()),
                youtubeAttachment.getAttachmentUri(),
                null,
                attachmentImage);

        if (youtubeAttachment.getAttachmentUri() == null) {
            // The download retry is keyed by attachment id, and both callbacks run later, after
            // updateView has returned.
            STWAttachmentManager.getInstance().retryDownloadAttachmentThumbnail(getContext(), youtubeAttachment.getAttachmentId(), new STWOperationCallback<MessagingError>() {
                @Override
                public void onSuccess() {
                    // The view's attachment field is replaced by the reloaded copy, so later
                    // clicks and updates see the new URI.
                    attachment = STWAttachmentManager.getInstance().getAttachmentById(getContext(), youtubeAttachment.getAttachmentId());
                    if (attachment != null) {
                        ThumbnailManager.getInstance().loadAttachment(getContext(), CommonUtil.findLifecycle(getContext()),
                                attachment.getAttachmentUri(), null, attachmentImage);
                    }
                }

                // On error nothing changes, and the view keeps whatever the first load produced.
                @Override
                public void onError(MessagingError error) {
                }
            });
        }
    }
}
