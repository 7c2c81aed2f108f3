/*
 * Shows an audio clip attachment as a preview built around an AudioPlayerView. initView inflates
 * the layout and looks up the player and thumbnail; updateView then casts the inherited attachment
 * to AudioClipAttachment and binds it, so it needs initView to have run and an attachment of that
 * type to be set.
 */
package com.dormeren.smartms.ui.view.attachment;

import app.attachment5.AttachmentViewMode;

import app.process.util.ProcessQueryHelper;

import app.util.StringUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;

import androidx.appcompat.widget.AppCompatImageView;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.data.item.AudioClipAttachment;

import java.util.UUID;

public class AudioClipAttachmentPreView extends BaseAttachmentPreview {

    public AudioPlayerView audioPlayerView;

    public AudioClipAttachmentPreView(Context context) {
        this(context, null);
    }

    public AudioClipAttachmentPreView(Context context, AttachmentViewMode attachmentViewMode) {
        this(context, null, attachmentViewMode);
    }

    public AudioClipAttachmentPreView(Context context, AttributeSet attrs, AttachmentViewMode attachmentViewMode) {
        super(context, attrs, attachmentViewMode);
    }

    @Override
    public final void initView() {
        inflate(getContext(), 2131558973, this);
        audioPlayerView = (AudioPlayerView) findViewById(2131364676);
        thumbnailView = (AppCompatImageView) findViewById(2131364677);
        STWLoggerHelper.LOGGER.i(Pair.create("AudioClipAttachmentPreView", "initView"), "ATTACHMENT", "Audio Clip Attachment Preview is displayed");
    }

    @Override
    public final void updateView() {

        AudioClipAttachment audioAttachment = (AudioClipAttachment) attachment;
        String attachmentId = attachment.getAttachmentId();
        boolean isEmpty = false;

        // a preview without an id gets a temporary one
        if (StringUtils.isEmpty(attachmentId)) {
            attachmentId = UUID.randomUUID().toString();
            // isEmpty reaches the player as its generateUUID flag, which it passes on to the audio
            // session binding together with the random id.
            isEmpty = true;
        }
        // autoStart must be set before setAttachment, because the player reads it there to lay the
        // seek bar and play time out on one row.
        audioPlayerView.autoStart = true;

        audioPlayerView.setAttachment(audioAttachment, attachmentId, isEmpty);
        // The tint is applied after binding and comes from a colour resolved against the current
        // theme.
        audioPlayerView.setAudioPlayColor(ProcessQueryHelper.resolveThemeColor(getContext(), 2130968895, 2131099977));
        STWLoggerHelper.LOGGER.d(Pair.create("AudioClipAttachmentPreView", "updateView"), "ATTACHMENT", "Audio Clip Attachment Preview details wasPlayed :" + audioAttachment.getWasPlayed());
    }
}
