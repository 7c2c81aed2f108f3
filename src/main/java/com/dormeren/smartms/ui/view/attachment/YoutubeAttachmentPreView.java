/*
 * Fills a compact preview of a YouTube attachment with its thumbnail, title and formatted publish
 * date. initView inflates the layout and binds attachmentImage, the inherited thumbnailView, and
 * the two text fields. updateView reads the current attachment and fills those views, so it relies
 * on initView having run first.
 */
package com.dormeren.smartms.ui.view.attachment;

import app.util.CommonUtil;
import app.util.DateUtils2;

import app.attachment5.AttachmentViewMode;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.data.item.YoutubeAttachment;

import app.media3.ThumbnailManager;

public class YoutubeAttachmentPreView extends BaseAttachmentPreview {

    /**
     * These public text views stay null until initView binds them from the layout.
     */
    public AppCompatTextView titleView;
    public AppCompatTextView dateView;

    public YoutubeAttachmentPreView(@NonNull Context context) {
        this(context, null);
    }

    public YoutubeAttachmentPreView(@NonNull Context context, AttachmentViewMode attachmentViewMode) {
        this(context, null, attachmentViewMode);
    }

    public YoutubeAttachmentPreView(@NonNull Context context, @Nullable AttributeSet attrs, AttachmentViewMode attachmentViewMode) {
        super(context, attrs, attachmentViewMode);
    }

    @Override
    public final void initView() {
        View.inflate(getContext(), R.layout.youtube_attachment_preview_view, this);
        attachmentImage = findViewById(R.id.youtubePreviewImage);
        thumbnailView = findViewById(R.id.thumbnailView);
        titleView = findViewById(R.id.titleView);
        dateView = findViewById(R.id.dateView);
        STWLoggerHelper.LOGGER.i(Pair.create(YoutubeAttachmentPreView.class.getSimpleName(), "initView"), "ATTACHMENT", "Youtube Attachment Preview is displayed");
    }

    @Override
    public final void updateView() {
        // The attachment must be a YoutubeAttachment or null, otherwise this cast throws; when it
        // is null, the views keep their previous content.
        YoutubeAttachment youtubeAttachment = (YoutubeAttachment) this.attachment;
        if (youtubeAttachment == null)
            return;

        // The attachment URI is the only image source, and no fallback thumbnail URI is passed.
        ThumbnailManager.getInstance().loadAttachment(
                getContext(),
                CommonUtil.findLifecycle(getContext()),
                youtubeAttachment.getAttachmentUri(),
                null,
                attachmentImage);

        titleView.setText(youtubeAttachment.getTitle());
        // publishedAt goes to formatIsoDate as is, with no empty check, unlike the receive view.
        dateView.setText(DateUtils2.formatIsoDate(youtubeAttachment.getPublishedAt()));
        STWLoggerHelper.LOGGER.d(Pair.create(YoutubeAttachmentPreView.class.getSimpleName(), "updateView"), "ATTACHMENT", "Youtube Attachment Preview details " + "title :" + youtubeAttachment.getTitle() + " , date : " + DateUtils2.formatIsoDate(youtubeAttachment.getPublishedAt()) );

    }
}
