/*
 * Shows a sent audio clip attachment with a player that is bound and playable in every status,
 * plus a size label while the attachment status is not 5. initView inflates the layout, hides the
 * attachment image, tints the player once with a theme colour and calls the base initView last.
 * initListeners wires the speaker toggle, the output-change callback and the playback listener,
 * and updateLoudSpeakerIcon maps the stored voice message audio setting to one of two icons.
 */
package com.dormeren.smartms.ui.view.attachment;

import app.attachment5.AttachmentViewMode;
import app.attachment5.AudioClipSendPlaybackListener;
import app.attachment5.AudioClipSendSpeakerToggleListener;

import app.process.util.ProcessQueryHelper;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.dormeren.smartms.exception.MessageInfectedException;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.messaging.STWMessagingManager;
import com.dormeren.smartms.lib.core.data.item.AudioClipAttachment;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

import java.text.DecimalFormat;

public class AudioClipAttachmentSendView extends BaseAttachmentTransactionSendView {

    public AppCompatImageView loudSpeakerPlayerButton;
    public AudioPlayerView audioPlayerView;
    public RelativeLayout attachmentContainer;

    public AudioClipAttachmentSendView(Context context) {
        this(context, null);
    }

    public AudioClipAttachmentSendView(Context context, AttachmentViewMode attachmentViewMode) {
        this(context, null, attachmentViewMode);
    }

    public AudioClipAttachmentSendView(Context context, AttributeSet attrs, AttachmentViewMode attachmentViewMode) {
        super(context, attrs, attachmentViewMode);
    }

    @Override
    public final void initView() {
        inflate(getContext(), 2131558975, this);
        attachmentImage = (AppCompatImageView) findViewById(2131364684);
        // Hidden right after lookup; nothing in this class makes it visible again.
        attachmentImage.setVisibility(GONE);
        attachmentText = (CustomFontTextView) findViewById(2131364688);
        attachmentContainer = (RelativeLayout) findViewById(2131364689);
        progressBar = (ProgressBar) findViewById(2131364687);
        audioPlayerView = (AudioPlayerView) findViewById(2131364686);
        // The tint is set once here rather than in updateView, so a sent clip keeps the theme
        // colour whatever its played state.
        audioPlayerView.setAudioPlayColor(ProcessQueryHelper.resolveThemeColor(getContext(), 2130968895, 2131099977));
        loudSpeakerPlayerButton = (AppCompatImageView) findViewById(2131364685);
        STWLoggerHelper.LOGGER.i(Pair.create("AudioClipAttachmentSendView", "initView"), "ATTACHMENT", " Audio Clip Attachment Send View is displayed");
        super.initView();
    }

    @Override
    public final void onImageClick() {
        // A MessageInfectedException from the base handler or the lookup ends the method with no
        // further action.
        try {
            // The base click handling runs first; the lookup below follows only for a status other
            // than 5 with transfer type 1.
            super.onImageClick();
            if (attachment.getAttachmentStatus() != 5) {
                if (attachment.getTransferType() == 1) {
                    // the message is looked up, its box type is not used further
                    STWMessagingManager.getInstance().getMessageByAttachmentId(getContext(), attachment.getAttachmentId()).getBoxType();
                }
            }
        } catch (MessageInfectedException e) {

        }
    }

    @Override
    public final void updateView() {
        AudioClipAttachment audioAttachment = (AudioClipAttachment) attachment;
        // Unlike the receive view, the player is bound and its controls enabled for every status,
        // including ones other than 5.
        audioPlayerView.setAttachment(audioAttachment, attachment.getAttachmentId(), false);
        audioPlayerView.playButton.setEnabled(true);
        audioPlayerView.playProgress.setEnabled(true);
        updateLoudSpeakerIcon();
        // Status 5 only hides the size label and its container; any other status shows the size.
        if (attachment.getAttachmentStatus() == 5) {
            attachmentContainer.setVisibility(GONE);
            audioPlayerView.setVisibility(VISIBLE);
            attachmentText.setVisibility(GONE);
        } else {
            long attachmentSizeInByte = attachment.getAttachmentSize();
            // Same size rule as on receipt: 2048 bytes is below 1 MB and shows 2048 / 1024 = 2 in
            // the kilobyte format, while 1572864 bytes is 1.5 MB and shows 1.50.
            double memorySize = ((double) attachmentSizeInByte / (double) (1024 * 1024));
            DecimalFormat decimalFormat = new DecimalFormat();
            decimalFormat.setMaximumFractionDigits(2);
            decimalFormat.setMinimumFractionDigits(2);

            if ((int) memorySize == 0) {
                // Integer division truncates, so 1536 bytes shows 1.
                int attachmentSizeInKo = (int) (attachmentSizeInByte / (long) 1024);
                attachmentText.setText(getResources().getString(2132017774, String.valueOf(attachmentSizeInKo)));
                STWLoggerHelper.LOGGER.d(Pair.create("AudioClipAttachmentSendView", "updateView"), "ATTACHMENT", "Audio Clip Attachment Send details  size:" + attachmentSizeInKo + " KO");
            } else {
                attachmentText.setText(getResources().getString(2132017775, decimalFormat.format(memorySize)));
                STWLoggerHelper.LOGGER.d(Pair.create("AudioClipAttachmentSendView", "updateView"), "ATTACHMENT", "Audio Clip Attachment Send details  size :" + memorySize + " MB");

            }
            STWLoggerHelper.LOGGER.d(Pair.create("AudioClipAttachmentSendView", "updateView"), "ATTACHMENT", " Audio Clip Attachment details wasPlayed :" + audioAttachment.getWasPlayed());
            attachmentContainer.setVisibility(VISIBLE);
            audioPlayerView.setVisibility(VISIBLE);
            attachmentText.setVisibility(VISIBLE);
        }
    }

    @Override
    public final void initListeners() {
        if (loudSpeakerPlayerButton != null) {
            loudSpeakerPlayerButton.setOnClickListener(new AudioClipSendSpeakerToggleListener(this));
        }
        // Each output change reported by the player redraws the speaker icon.
        audioPlayerView.setOnAudioOutputChangedListener(this::updateLoudSpeakerIcon);
        audioPlayerView.setOnPlayerStateChangedListener(new AudioClipSendPlaybackListener(this));
    }

    public AppCompatImageView getLoudSpeakerPlayerButton() {
        return loudSpeakerPlayerButton;
    }

    /**
     * Values 0 and 1 each pick an icon; any other stored setting leaves the current image
     * unchanged.
     */
    public final void updateLoudSpeakerIcon() {
        int audioListenerType = STWMessagingManager.getInstance().getVoiceMessageAudioSettings(getContext());
        if (audioListenerType == 0) {
            loudSpeakerPlayerButton.setImageResource(2131231151);
        } else if (audioListenerType == 1) {
            loudSpeakerPlayerButton.setImageResource(2131231152);
        }
    }
}
