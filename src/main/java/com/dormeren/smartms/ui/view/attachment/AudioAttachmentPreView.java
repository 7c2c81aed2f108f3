/*
 * Shows a preview of an audio attachment, with its title and artist over a half-transparent
 * thumbnail. initView inflates the layout and binds the image, thumbnail and text views.
 * updateView then copies the title and artist from the attachment into those text views.
 */
package com.dormeren.smartms.ui.view.attachment;

import app.attachment5.AttachmentViewMode;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.data.item.AudioAttachment;

public class AudioAttachmentPreView extends BaseAttachmentPreview {

    public AppCompatTextView titleView;
    public AppCompatTextView artistView;

    public AudioAttachmentPreView(Context context) {
        this(context, null);
    }

    public AudioAttachmentPreView(Context context, AttachmentViewMode mode) {
        this(context, null, mode);
    }

    public AudioAttachmentPreView(Context context, @Nullable AttributeSet attrs, AttachmentViewMode mode) {
        super(context, attrs, mode);
    }

    @Override
    public final void initView() {
        inflate(getContext(), R.layout.audio_layout_attachment_preview, this);

        attachmentImage = findViewById(R.id.image);

        thumbnailView = findViewById(R.id.audio_thumbnail_image);
        // The thumbnail is drawn at half opacity so the title and artist text above it stay
        // readable.
        thumbnailView.setAlpha(0.5f);

        titleView = findViewById(R.id.title);
        artistView = findViewById(R.id.artist);

        STWLoggerHelper.LOGGER.i(
                Pair.create("AudioAttachmentPreView", "initView"),
                "ATTACHMENT",
                "Audio Attachment Preview is displayed");
    }

    @Override
    public final void updateView() {

        // The cast assumes the attachment is an AudioAttachment. Title and artist are shown
        // exactly as returned, with no conversion of blank values to "".
        AudioAttachment audioAttachment = (AudioAttachment) attachment;

        String thumbnailArtist = audioAttachment.getArtist();
        String thumbnailTitle = audioAttachment.getTitle();

        STWLoggerHelper.LOGGER.d(
                Pair.create("AudioAttachmentPreView", "updateView"),
                "ATTACHMENT",
                "Audio Attachment Preview details");

        titleView.setText(thumbnailTitle);
        artistView.setText(thumbnailArtist);
    }
}
