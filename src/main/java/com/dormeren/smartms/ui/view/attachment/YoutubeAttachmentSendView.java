/*
 * Shows a sent YouTube link with its title, publish date and thumbnail, and opens the link in an
 * external app. initView binds the views, and initListeners attaches long-press and click
 * listeners, so it must come after initView. updateView fills the texts and requests the
 * thumbnail. When the attachment has no local URI, it starts a thumbnail download retry and passes
 * a YoutubeThumbnailCallback holding this view and the attachment. onImageClick runs the base
 * handling, then launches an ACTION_VIEW intent for the stored URL.
 */
package com.dormeren.smartms.ui.view.attachment;

import app.util.DateUtils2;
import app.util.CommonUtil;
import app.util.StringUtils;

import app.ui.longpress.ViewLongClickListener;

import app.attachment5.AttachmentViewMode;
import app.attachment5.YoutubeSendClickListener;
import app.attachment5.YoutubeThumbnailCallback;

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

public class YoutubeAttachmentSendView extends BaseAttachmentNonTransactionView {

    public static final int DEFAULT_FLAG = 0;

    public CustomFontTextView titleView;
    public CustomFontTextView dateView;
    public LinearLayout container;

    public YoutubeAttachmentSendView(@NonNull Context context) {
        this(context, null);
    }

    public YoutubeAttachmentSendView(@NonNull Context context, AttachmentViewMode attachmentViewMode) {
        this(context, null, attachmentViewMode);
    }

    public YoutubeAttachmentSendView(@NonNull Context context, @Nullable AttributeSet attrs, AttachmentViewMode attachmentViewMode) {
        super(context, attrs, attachmentViewMode);
    }

    @Override
    public final void initView() {
        View.inflate(getContext(), R.layout.youtube_attachment_send_detail_view, this);
        attachmentImage = findViewById(R.id.youtubeSendThumbnail);
        container = findViewById(R.id.youtubeSendContainer);
        titleView = findViewById(R.id.youtubeSendTitle);
        dateView = findViewById(R.id.youtubeSendDate);
        STWLoggerHelper.LOGGER.i(Pair.create(YoutubeAttachmentSendView.class.getSimpleName(), "initView"), "ATTACHMENT", "Youtube Attachment Send is displayed");
    }

    @Override
    public final void initListeners() {
        super.initListeners();
        // The long-press listener gets code 5, while the receive view uses 4.
        titleView.setOnLongClickListener(new ViewLongClickListener(5, this));
        // attachmentImage is used without a null check, so the layout must contain the
        // youtubeSendThumbnail view.
        attachmentImage.setOnClickListener(new YoutubeSendClickListener(this, 1));
    }

    @Override
    public final void onImageClick() {
        STWLoggerHelper.LOGGER.i(Pair.create(YoutubeAttachmentSendView.class.getSimpleName(), "onImageClick"), "ATTACHMENT", "Youtube Image button is pressed");
        try {
            // A MessageInfectedException from the base handler stops the URL from being opened and
            // is swallowed.
            super.onImageClick();
            String url = ((YoutubeAttachment) attachment).getUrl();
            // When the URL is empty, no intent is started.
            if (!StringUtils.isEmpty(url)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                getContext().startActivity(intent);
            }
        } catch (MessageInfectedException ignored) {
        } catch (ActivityNotFoundException e) {
            // This only runs when no installed app can handle the URL.
            STWLoggerHelper.LOGGER.i(Pair.create(YoutubeAttachmentSendView.class.getSimpleName(), "onImageClick"), "ATTACHMENT", "No application can open the Youtube URL");
        }
    }

    @Override
    public final void updateView() {
        // The attachment must already be set to a YoutubeAttachment, since its getters are called
        // without a null check.
        YoutubeAttachment youtubeAttachment = (YoutubeAttachment) this.attachment;
        container.setVisibility(VISIBLE);
        // The title click listener gets 0, while the image listener gets 1.
        titleView.setOnClickListener(new YoutubeSendClickListener(this, 0));
        titleView.setText(youtubeAttachment.getTitle());
        // publishedAt is formatted without the empty check the receive view performs.
        dateView.setText(DateUtils2.formatIsoDate(youtubeAttachment.getPublishedAt()));

        ThumbnailManager.getInstance().loadAttachment(
                getContext(),
                CommonUtil.findLifecycle(getContext()),
                youtubeAttachment.getAttachmentUri(),
                null,
                attachmentImage);

        // The URI is read again after the load request, and a null value triggers a retry of the
        // thumbnail download.
        Uri imageUri = youtubeAttachment.getAttachmentUri();
        if (imageUri == null) {
            // The callback gets this view and the current attachment; whatever happens after the
            // download is handled inside YoutubeThumbnailCallback.
            STWAttachmentManager.getInstance().retryDownloadAttachmentThumbnail(getContext(), youtubeAttachment.getAttachmentId(), new YoutubeThumbnailCallback(this, youtubeAttachment));
        }

    }
}
