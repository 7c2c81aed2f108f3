/*
 * Shows a received audio clip attachment, switching between a size label while the attachment
 * status is not 5 and an enabled player once it is. initView inflates the layout, assigns the
 * views and calls the base initView last; initListeners wires the speaker toggle, the
 * output-change callback and the playback listener; updateView refreshes the speaker icon, the
 * visible parts and the play colour. The speaker icon follows the messaging manager's voice
 * message audio setting and is redrawn whenever the player reports an output change.
 */
package com.dormeren.smartms.ui.view.attachment;

import app.attachment5.AttachmentViewMode;
import app.attachment5.AudioClipReceivePlaybackListener;
import app.attachment5.AudioClipReceiveSpeakerToggleListener;

import app.process.util.ProcessQueryHelper;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.messaging.STWMessagingManager;
import com.dormeren.smartms.lib.core.data.item.AudioClipAttachment;
import com.dormeren.smartms.lib.core.data.provider.ProviderDelegate;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

import java.text.DecimalFormat;

public class AudioClipAttachmentReceiveView extends BaseAttachmentTransactionReceiveView {

    public AppCompatImageView loudSpeakerPlayerButton;
    public AudioPlayerView audioPlayerView;
    public RelativeLayout attachmentContainer;

    public AudioClipAttachmentReceiveView(Context context) {
        this(context, null);
    }

    public AudioClipAttachmentReceiveView(Context context, AttachmentViewMode attachmentViewMode) {
        this(context, null, attachmentViewMode);
    }

    public AudioClipAttachmentReceiveView(Context context, AttributeSet attrs, AttachmentViewMode attachmentViewMode) {
        super(context, attrs, attachmentViewMode);
    }

    @Override
    public final void initView() {
        inflate(getContext(), 2131558974, this);
        attachmentText = (CustomFontTextView) findViewById(2131364678);
        attachmentImage = (AppCompatImageView) findViewById(2131364680);
        audioPlayerView = (AudioPlayerView) findViewById(2131364682);
        attachmentContainer = (RelativeLayout) findViewById(2131364679);
        progressBar = (ProgressBar) findViewById(2131364683);
        loudSpeakerPlayerButton = (AppCompatImageView) findViewById(2131364681);
        STWLoggerHelper.LOGGER.i(Pair.create("AudioClipAttachmentReceiveView", "initView"), "ATTACHMENT", "Audio Clip Attachment Receive is displayed ");
        // The base initView runs only after every field of this class has been assigned.
        super.initView();
    }

    @Override
    public final void updateView() {

        AudioClipAttachment audioAttachment = (AudioClipAttachment) attachment;
        // The speaker icon is refreshed on every update, not only when the player reports an
        // output change.
        updateLoudSpeakerIcon();
        // Only at status 5 does this method bind the player and enable its controls; in every
        // other status the controls are disabled and the player is not bound here.
        if (attachment.getAttachmentStatus() == 5) {
            audioPlayerView.playButton.setEnabled(true);
            audioPlayerView.playProgress.setEnabled(true);
            attachmentContainer.setVisibility(GONE);
            audioPlayerView.setVisibility(VISIBLE);
            attachmentText.setVisibility(GONE);
            audioPlayerView.setAttachment(audioAttachment, attachment.getAttachmentId(), false);
        } else {
            long attachmentSizeInByte = attachment.getAttachmentSize();
            // Example: 512000 bytes gives about 0.49 MB, which truncates to 0 and takes the
            // kilobyte branch showing 512000 / 1024 = 500; 3145728 bytes gives 3.0 and shows 3.00,
            // with the decimal separator of the default locale.
            double memorySize = ((double) attachmentSizeInByte / (double) (1024 * 1024));
            DecimalFormat decimalFormat = new DecimalFormat();
            decimalFormat.setMaximumFractionDigits(2);
            decimalFormat.setMinimumFractionDigits(2);

            if ((int) memorySize == 0) {
                // Integer division drops the remainder, so anything under 1024 bytes shows 0.
                int attachmentSizeInKo = (int) (attachmentSizeInByte / (long) 1024);
                attachmentText.setText(getResources().getString(2132017774, String.valueOf(attachmentSizeInKo)));
                STWLoggerHelper.LOGGER.d(Pair.create("AudioClipAttachmentReceiveView", "updateView"), "ATTACHMENT", "Audio Clip Attachment Receive details  size:" + attachmentSizeInKo + " KO");

            } else {
                attachmentText.setText(getResources().getString(2132017775, decimalFormat.format(memorySize)));
                STWLoggerHelper.LOGGER.d(Pair.create("AudioClipAttachmentReceiveView", "updateView"), "ATTACHMENT", "Audio Clip Attachment Receive details  size :" + memorySize + " MB");
            }
            STWLoggerHelper.LOGGER.d(Pair.create("AudioClipAttachmentReceiveView", "updateView"), "ATTACHMENT", "Audio Clip Attachment Receive details WasPlayed :" + audioAttachment.getWasPlayed());
            audioPlayerView.setVisibility(VISIBLE);
            attachmentContainer.setVisibility(VISIBLE);
            attachmentText.setVisibility(VISIBLE);
            audioPlayerView.playButton.setEnabled(false);
            audioPlayerView.playProgress.setEnabled(false);
        }

        // A clip already played gets the theme colour and an unplayed one a fixed colour resource;
        // either tints the button, time text and seek bar.
        if (audioAttachment.getWasPlayed())
            audioPlayerView.setAudioPlayColor(ProcessQueryHelper.resolveThemeColor(getContext(), 2130968895, 2131099977));
        else {
            audioPlayerView.setAudioPlayColor(getResources().getColor(2131101219));

        }
    }

    @Override
    public final void initListeners() {
        if (loudSpeakerPlayerButton != null) {
            loudSpeakerPlayerButton.setOnClickListener(new AudioClipReceiveSpeakerToggleListener(this));
        }
        // Each output change reported by the player redraws the speaker icon from the stored
        // setting.
        audioPlayerView.setOnAudioOutputChangedListener(this::updateLoudSpeakerIcon);
        audioPlayerView.setOnPlayerStateChangedListener(new AudioClipReceivePlaybackListener(this));
    }

    public AppCompatImageView getLoudSpeakerPlayerButton() {
        return loudSpeakerPlayerButton;
    }

    public AudioPlayerView getAudioPlayerView() {
        return audioPlayerView;
    }

    /**
     * Setting values 0 and 1 each pick one icon; any other value leaves the current image in
     * place.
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
