/*
 * Shows a received audio attachment in one of two states, chosen by the attachment status. At
 * status 5 it shows the inline AudioPlayerView. For any other status it shows a content block with
 * the file size, title and artist. initListeners sends image taps through NavigationClickListener
 * and player state changes to AudioReceivePlaybackListener. onImageClick stops inline playback for
 * this attachment and then opens the file in an external audio app.
 */
package com.dormeren.smartms.ui.view.attachment;

import app.callbacks.NavigationClickListener;

import app.util.IntentUtil2;
import app.util.StringUtils;

import app.attachment5.AttachmentViewMode;
import app.attachment5.AudioReceivePlaybackListener;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.dormeren.smartms.R;
import com.dormeren.smartms.exception.MessageInfectedException;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.data.item.AudioAttachment;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

import java.text.DecimalFormat;

import app.attachment6.AttachmentAudioPlayer;

public class AudioAttachmentReceiveView extends BaseAttachmentTransactionReceiveView {

    public CustomFontTextView titleText;
    public CustomFontTextView artistText;
    public RelativeLayout contentLayout;
    public AudioPlayerView audioPlayer;

    public AudioAttachmentReceiveView(Context context) {
        this(context, null);
    }

    public AudioAttachmentReceiveView(Context context, AttachmentViewMode mode) {
        this(context, null, mode);
    }

    public AudioAttachmentReceiveView(Context context, @Nullable AttributeSet attrs, AttachmentViewMode mode) {
        super(context, attrs, mode);
    }

    @Override
    public final void initView() {
        inflate(getContext(), R.layout.layou_audio_receive, this);

        attachmentText = findViewById(R.id.attachment_text);
        attachmentImage = findViewById(R.id.image);
        audioPlayer = findViewById(R.id.audio_player);
        contentLayout = findViewById(R.id.content_layout);
        titleText = findViewById(R.id.title);
        artistText = findViewById(R.id.artist);
        progressBar = findViewById(R.id.progress_bar);

        STWLoggerHelper.LOGGER.i(
                Pair.create("AudioAttachmentReceiveView", "initView"),
                "ATTACHMENT",
                "Audio Attachment Receive is displayed ");

        // super.initView() runs only after the inherited fields attachmentText, attachmentImage
        // and progressBar have been bound.
        super.initView();
    }

    @Override
    public final void initListeners() {
        super.initListeners();
        // The parent's listeners are installed first. Then the image tap is routed through
        // NavigationClickListener with code 16, and player state changes go to the receive-side
        // playback listener.
        attachmentImage.setOnClickListener(new NavigationClickListener(this, 16));

        audioPlayer.setOnPlayerStateChangedListener(new AudioReceivePlaybackListener(this));
    }

    @Override
    public final void updateView() {

        AudioAttachment audioAttachment = (AudioAttachment) attachment;

        // Status 5 swaps the content block for the inline player. Every other status shows the
        // size, title and artist, and hides the player.
        if (attachment.getAttachmentStatus() == 5) {

            contentLayout.setVisibility(GONE);
            //Show audio view
            audioPlayer.setVisibility(VISIBLE);
            audioPlayer.setAttachment(audioAttachment, attachment.getAttachmentId(), false);

        } else {

            long size = audioAttachment.getAttachmentSize();

            // For example, 3145728 bytes gives 3.0 MB and is shown as "3.00". 524288 bytes gives
            // 0.5, which truncates to 0, so it takes the KB branch as 512.
            double megaByteSize = (double) size / 1048576.0;

            DecimalFormat df = new DecimalFormat();
            df.setMaximumFractionDigits(2);
            df.setMinimumFractionDigits(2);

            // Any size under 1 MB is shown in whole kilobytes instead, and sizes under 1024 bytes
            // show as 0.
            if ((int) megaByteSize == 0) {
                long kiloByteSize = size / 1024;
                attachmentText.setText(getResources().getString(R.string.audio_attachment_size, String.valueOf((int) kiloByteSize)));
                STWLoggerHelper.LOGGER.d(
                        Pair.create("AudioAttachmentReceiveView", "updateView"),
                        "ATTACHMENT",
                        "Audio Attachment Receive details  size:" + (int) kiloByteSize + " KO");
            } else {
                attachmentText.setText(getResources().getString(R.string.audio_attachment_size_mb, df.format(megaByteSize)));
                STWLoggerHelper.LOGGER.d(
                        Pair.create("AudioAttachmentReceiveView", "updateView"),
                        "ATTACHMENT",
                        "Audio Attachment Receive details  size :" + megaByteSize + " MB");
            }

            String thumbnailTitle = audioAttachment.getTitle();
            // Blank or null metadata is shown as an empty line instead of whitespace or null.
            thumbnailTitle = StringUtils.isNullOrEmpty(thumbnailTitle) || StringUtils.isBlank(thumbnailTitle) ? "" : thumbnailTitle;
            titleText.setText(thumbnailTitle);

            String thumbnailArtist = audioAttachment.getArtist();
            thumbnailArtist = StringUtils.isNullOrEmpty(thumbnailArtist) || StringUtils.isBlank(thumbnailArtist) ? "" : thumbnailArtist;

            artistText.setText(thumbnailArtist);

            STWLoggerHelper.LOGGER.d(
                    Pair.create("AudioAttachmentReceiveView", "updateView"),
                    "ATTACHMENT",
                    "Audio Attachment Receive details");

            // The content block is made visible and the player hidden, so a view reused after a
            // status-5 attachment switches back correctly.
            contentLayout.setVisibility(VISIBLE);
            audioPlayer.setVisibility(GONE);
        }


    }

    @Override
    public final void onImageClick() {
        // The outer try covers the whole click. A MessageInfectedException thrown outside the
        // inner try, for example by super.onImageClick, ends the click silently and nothing is
        // opened.
        try{
        super.onImageClick();
        STWLoggerHelper.LOGGER.i(
                Pair.create("AudioAttachmentReceiveView", "onImageClick"),
                "ATTACHMENT",
                "Image button is pressed");

        // A click with no attachment, or with an attachment that has no URI, returns without
        // opening anything.
        if (attachment == null) {
            STWLoggerHelper.LOGGER.w(
                    Pair.create("AudioAttachmentReceiveView", "onImageClick"),
                    "ATTACHMENT",
                    "mAttachment is null");
            return;
        }
        Uri uri = attachment.getAttachmentUri();

        if (uri == null) {
            return;
        }

        // Inline playback of this attachment is stopped before the external player is opened, so
        // the same audio does not play twice.
        AttachmentAudioPlayer.getInstance().stopPlay(attachment.getAttachmentId());
        try {
            IntentUtil2.openFile(getContext(), uri, "audio/*");
        } catch (Exception e) {
            STWLoggerHelper.LOGGER.e(Pair.create("AudioAttachmentReceiveView", "onImageClick"), e, "ATTACHMENT", "Error occurred when open attachment");
        }
        }catch (MessageInfectedException exception){
            // an infected attachment is not opened
        }
    }
}
