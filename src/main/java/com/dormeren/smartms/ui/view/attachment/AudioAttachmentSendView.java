/*
 * Shows a sent audio attachment in one of two states, chosen by the attachment status. At status 5
 * it shows the inline AudioPlayerView. For any other status it shows a content block with the file
 * size, title and artist. initListeners routes image taps through NavigationClickListener and
 * player state changes to AudioSendPlaybackListener. onImageClick opens the file in an external
 * audio app only when the status and transfer type allow it and a URI is present, and it stops
 * inline playback first.
 */
package com.dormeren.smartms.ui.view.attachment;

import app.callbacks.NavigationClickListener;

import app.util.IntentUtil2;
import app.util.StringUtils;

import app.attachment5.AttachmentViewMode;
import app.attachment5.AudioSendPlaybackListener;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.dormeren.smartms.R;
import com.dormeren.smartms.exception.MessageInfectedException;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.messaging.STWMessagingManager;
import com.dormeren.smartms.lib.core.data.item.AudioAttachment;
import com.dormeren.smartms.lib.core.data.item.BaseMessage;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

import java.text.DecimalFormat;

import app.attachment6.AttachmentAudioPlayer;

public class AudioAttachmentSendView extends BaseAttachmentTransactionSendView {

    public CustomFontTextView titleText;
    public CustomFontTextView artistText;
    public RelativeLayout contentLayout;
    public AudioPlayerView audioPlayer;

    public AudioAttachmentSendView(Context context) {
        this(context, null);
    }

    public AudioAttachmentSendView(Context context, AttachmentViewMode mode) {
        this(context, null, mode);
    }

    public AudioAttachmentSendView(Context context, @Nullable AttributeSet attrs, AttachmentViewMode mode) {
        super(context, attrs, mode);
    }

    @Override
    public final void initView() {
        inflate(getContext(), R.layout.layou_audio_send, this);

        attachmentImage = findViewById(R.id.image);
        attachmentText = findViewById(R.id.send_attachment_text);
        titleText = findViewById(R.id.title);
        artistText = findViewById(R.id.artist);
        contentLayout = findViewById(R.id.send_content_layout);
        progressBar = findViewById(R.id.progress_bar);
        audioPlayer = findViewById(R.id.audio_player);

        STWLoggerHelper.LOGGER.i(
                Pair.create("AudioAttachmentSendView", "initView"),
                "ATTACHMENT",
                " Audio Attachment Send View is displayed");

        // super.initView() runs after attachmentImage, attachmentText and progressBar are bound,
        // because those are inherited fields.
        super.initView();
    }

    @Override
    public final void initListeners() {
        super.initListeners();
        // The parent's listeners are installed first. Then image taps are routed with code 17, and
        // player state changes go to the send-side playback listener.
        attachmentImage.setOnClickListener(new NavigationClickListener(this, 17));

        audioPlayer.setOnPlayerStateChangedListener(new AudioSendPlaybackListener(this));
    }

    @Override
    public final void updateView() {

        AudioAttachment attachmentAudio = (AudioAttachment) attachment;

        // Status 5 shows the inline player. Any other status shows the size, title and artist in
        // the content block and hides the player.
        if (attachment.getAttachmentStatus() == 5) {

            contentLayout.setVisibility(GONE);
            //Show audio view
            audioPlayer.setVisibility(VISIBLE);
            audioPlayer.setAttachment(attachmentAudio, attachment.getAttachmentId(), false);

        } else {

            long size = attachmentAudio.getAttachmentSize();

            // For example, 1572864 bytes gives 1.5 MB and is shown as "1.50". 204800 bytes gives
            // about 0.195, which truncates to 0, so it is shown as 200 KB.
            double megaByteSize = (double) size / 1048576.0;

            DecimalFormat df = new DecimalFormat();
            df.setMaximumFractionDigits(2);
            df.setMinimumFractionDigits(2);

            // Any size under 1 MB falls back to whole kilobytes, using integer division.
            if ((int) megaByteSize == 0) {
                long kiloByteSize = size / 1024;
                attachmentText.setText(getResources().getString(R.string.audio_attachment_size, String.valueOf((int) kiloByteSize)));
                STWLoggerHelper.LOGGER.d(
                        Pair.create("AudioAttachmentSendView", "updateView"),
                        "ATTACHMENT",
                        "Audio Attachment Send details  size:" + (int) kiloByteSize + " KO");
            } else {
                attachmentText.setText(getResources().getString(R.string.audio_attachment_size_mb, df.format(megaByteSize)));
                STWLoggerHelper.LOGGER.d(
                        Pair.create("AudioAttachmentSendView", "updateView"),
                        "ATTACHMENT",
                        "Audio Attachment Send details  size :" + megaByteSize + " MB");
            }

            String thumbnailTitle = attachmentAudio.getTitle();
            // Null, empty or whitespace-only metadata is replaced with "" before display; the
            // artist below gets the same treatment.
            thumbnailTitle = StringUtils.isNullOrEmpty(thumbnailTitle) || StringUtils.isBlank(thumbnailTitle) ? "" : thumbnailTitle;
            titleText.setText(thumbnailTitle);

            String thumbnailArtist = attachmentAudio.getArtist();
            thumbnailArtist = StringUtils.isNullOrEmpty(thumbnailArtist) || StringUtils.isBlank(thumbnailArtist) ? "" : thumbnailArtist;

            artistText.setText(thumbnailArtist);

            STWLoggerHelper.LOGGER.d(
                    Pair.create("AudioAttachmentSendView", "updateView"),
                    "ATTACHMENT",
                    " Audio Attachment details artist");

            // Showing the content block and hiding the player resets a reused view that previously
            // showed a status-5 attachment.
            contentLayout.setVisibility(VISIBLE);
            audioPlayer.setVisibility(GONE);
        }
    }

    @Override
    public final void onImageClick() {
        // A MessageInfectedException thrown outside the inner try, for example by
        // super.onImageClick, ends the click without opening the file.
        try{
        super.onImageClick();
        if (attachment == null) {
            STWLoggerHelper.LOGGER.w(
                    Pair.create("AudioAttachmentSendView", "onImageClick"),
                    "ATTACHMENT",
                    "mAttachment is null");
            return;
        }
        Uri uri = attachment.getAttachmentUri();
        // While the status is not 5 and the transfer type is non-zero, the click returns at this
        // point without opening anything.
        if (attachment.getAttachmentStatus() != 5
                && attachment.getTransferType() != 0) {
            BaseMessage msg = null;
            if (!StringUtils.isNullOrEmpty(attachment.getAttachmentId()))
                msg = STWMessagingManager.getInstance().getMessageByAttachmentId(getContext(), attachment.getAttachmentId());
            if (msg != null && msg.getBoxType() == 2) {
                attachment.getTransferType();
            }
            return;
        }
        // A missing URI gets a short toast telling the user the file is not available, instead of
        // an attempt to open it.
        if (uri == null) {
            STWLoggerHelper.LOGGER.w(
                    Pair.create("AudioAttachmentSendView", "onImageClick"),
                    "ATTACHMENT",
                    "File not available");
            Toast.makeText(getContext(), R.string.attachment_file_not_available, Toast.LENGTH_SHORT).show();
            return;
        }
        STWLoggerHelper.LOGGER.i(
                Pair.create("AudioAttachmentSendView", "onImageClick"),
                "ATTACHMENT",
                "Audio Button is pressed");

        // Inline playback of this attachment is stopped before the external app is opened.
        // Failures to open the file are logged and not rethrown.
        AttachmentAudioPlayer.getInstance().stopPlay(attachment.getAttachmentId());
        try {
            IntentUtil2.openFile(getContext(), uri, "audio/*");
        } catch (Exception e) {
            STWLoggerHelper.LOGGER.e(Pair.create("AudioAttachmentSendView", "onImageClick"), e, "ATTACHMENT", "Error occurred when open attachment");
        }
        }catch (MessageInfectedException exception){
            // an infected attachment is not opened
        }
    }

}
