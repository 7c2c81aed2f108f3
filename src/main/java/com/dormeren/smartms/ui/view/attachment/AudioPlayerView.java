/*
 * A reusable audio player row with a play button, seek bar, remaining-time text and an info line
 * for artist and title. A caller passes either a BaseAttachment or an STWBaseAttachment with a
 * uri; both paths store the uri and id and meet in the private setAttachment(boolean), which fills
 * the info line, starts an asynchronous duration lookup and binds a session in
 * AttachmentAudioPlayer under the attachment id. The player then calls back through the
 * IAudioSessionCallback methods to update the button image, seek bar and remaining time, and
 * forwards start, stop and output changes to the listeners set by the owning view.
 */
package com.dormeren.smartms.ui.view.attachment;

import text.StringFormatter;

import app.util.DateUtils2;
import app.util.FontUtil;
import app.util.StringUtils;

import app.ui.click.PlayerSeekBarListener;



import app.attachment5.AudioOutputListener;
import app.attachment5.AudioPlayButtonListener;
import app.attachment5.PlaybackStateListener;

import com.dormeren.smartms.ui.util.audio.AudioDurationMemory;

import app.attachment6.AttachmentAudioPlayer;

import android.content.Context;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.lifecycle.LifecycleOwner;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWAudioAttachment;
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWAudioClipAttachment;
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWBaseAttachment;
import com.dormeren.smartms.lib.core.data.item.AttachmentAudioSessionHolder;
import com.dormeren.smartms.lib.core.data.item.AudioAttachment;
import com.dormeren.smartms.lib.core.data.item.AudioClipAttachment;
import com.dormeren.smartms.lib.core.data.item.BaseAttachment;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public class AudioPlayerView extends LinearLayout implements AttachmentAudioSessionHolder.IAudioSessionCallback {


    public static final int DEFAULT_DURATION = 0;
    /**
     * Set only by the BaseAttachment path and checked before stwAttachment by the private type,
     * artist, title and duration getters.
     */
    public BaseAttachment attachment;
    public STWBaseAttachment stwAttachment;
    /**
     * Read in setAttachment(boolean): when true, the seek bar and time are laid out on one row, so
     * it must be set before setAttachment is called.
     */
    public boolean autoStart = false;
    /**
     * Total length used for the remaining-time text and the seek bar maximum; the fallback in
     * initDuration stores the attachment's seconds times 1000.
     */
    public int duration;
    public AppCompatImageView playButton;
    public SeekBar playProgress;
    public CustomFontTextView playTime;
    public CustomFontTextView infoText;
    public AudioOutputListener audioOutputListener;
    public PlaybackStateListener playerStateListener;
    public Uri attachmentUri;
    /**
     * The key passed to bindSession; the STW path stores "-1" when the attachment has no id.
     */
    public String attachmentId;
    public LinearLayout seekBarTimeContainer;

    public AudioPlayerView(Context context) {
        super(context);
        // initView must run first, since both listeners below attach to views it looks up.
        initView();
        playButton.setOnClickListener(new AudioPlayButtonListener(this));
        playProgress.setOnSeekBarChangeListener(new PlayerSeekBarListener(this, 1));
    }

    public AudioPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        playButton.setOnClickListener(new AudioPlayButtonListener(this));
        playProgress.setOnSeekBarChangeListener(new PlayerSeekBarListener(this, 1));
    }

    public static void initDuration(final AudioPlayerView audioPlayerView, Integer duration) {
        STWLoggerHelper.LOGGER.d(Pair.create("AudioPlayerView", "initDuration"), "ATTACHMENT", "duration  = " + duration);

        // -1: no duration from the uri, fall back to the attachment's own duration in seconds
        if (duration != -1)
            audioPlayerView.duration = duration;
        else
            audioPlayerView.duration = audioPlayerView.getAttachmentDuration() * 1000;
        // Only a positive duration replaces the placeholder text. Example: a result of -1 for a 12
        // s clip stores 12000 and is formatted, while a clip with no known duration stores 0 and
        // keeps "--:--".
        if (audioPlayerView.duration > 0) {
            final String textDuration = DateUtils2.formatElapsedTime(audioPlayerView.duration);
            audioPlayerView.playTime.setText(textDuration);
        }
    }

    private String getArtiste() {

        // Type 3 is the case where the attachment is cast to AudioAttachment for its artist; any
        // other type or no attachment gives an empty string.
        if (attachment != null && 3 == attachment.getAttachmentType()) {
            return ((AudioAttachment) attachment).getArtist();
        }
        if (stwAttachment != null && stwAttachment.getType() != null && 3 == stwAttachment.getType()) {
            return ((STWAudioAttachment) stwAttachment).getArtist();
        }
        return "";
    }

    private String getTitle() {

        if (attachment != null && 3 == attachment.getAttachmentType()) {
            return ((AudioAttachment) attachment).getTitle();
        }
        if (stwAttachment != null && stwAttachment.getType() != null && 3 == stwAttachment.getType()) {
            return ((STWAudioAttachment) stwAttachment).getTitle();
        }
        return "";
    }

    /**
     * Prefers the BaseAttachment, then the STW type, and defaults to 15 when neither gives a type,
     * which hides the info line in setAttachment.
     */
    private int getAttachmentType() {
        if (attachment != null) {
            return attachment.getAttachmentType();
        } else if (stwAttachment != null && stwAttachment.getType() != null) {
            return stwAttachment.getType();
        } else {
            return 15;
        }
    }

    private int getAttachmentDuration() {
        // Type 15 is the case where the attachment is cast to AudioClipAttachment; initDuration
        // reads the value as seconds.
        if (attachment != null && 15 == attachment.getAttachmentType()) {
            return ((AudioClipAttachment) attachment).getDuration();
        }
        if (stwAttachment != null && stwAttachment.getType() != null && 15 == stwAttachment.getType()) {
            return ((STWAudioClipAttachment) stwAttachment).getDuration();
        }
        return 0;
    }

    public final void initView() {
        // Inflates into this LinearLayout and applies custom fonts before the child views are
        // looked up.
        inflate(getContext(), 2131558976, this);
        FontUtil.applyCustomFonts(getContext(), this);
        infoText = (CustomFontTextView) findViewById(2131362269);
        playButton = (AppCompatImageView) findViewById(2131362266);
        playProgress = (SeekBar) findViewById(2131362267);
        playTime = (CustomFontTextView) findViewById(2131362268);
        seekBarTimeContainer = (LinearLayout) findViewById(2131364690);
    }

    public String getAttachmentId() {
        return attachmentId;
    }

    public int getDuration() {
        return duration;
    }

    public SeekBar getPlayProgress() {
        return playProgress;
    }

    public CustomFontTextView getPlayTime() {
        return playTime;
    }

    public LinearLayout getSeekBarTimeContainer() {
        return seekBarTimeContainer;
    }

    @Override
    public final void onAudioStateChanged(boolean isPlaying, int maxProgress, int progress, boolean userInitiated) {
        // The button image swaps between two drawables by play state, and the state listener is
        // told whether the user started the change.
        if (isPlaying) {
            playButton.setImageResource(2131231200);
            if (playerStateListener != null) {
                playerStateListener.onStart(userInitiated);
            }
        } else {
            playButton.setImageResource(2131231199);
            if (playerStateListener != null) {
                playerStateListener.onStop(userInitiated);
            }
        }
        playProgress.setMax(maxProgress);
        // -1 is treated as position 0, so the time shows the full duration. Example: duration
        // 12000 and progress 4000 format 8000 as the remaining time.
        if (progress == -1)
            progress = 0;
        playProgress.setProgress(progress);
        String textDuration = DateUtils2.formatElapsedTime(duration - progress);
        // The text update is posted to the time view's message queue, so it runs on the UI thread
        // even if this callback does not.
        getPlayTime().post(() -> getPlayTime().setText(textDuration));
    }

    @Override
    public final void onProgress(int progress) {
        playProgress.setProgress(progress);
    }

    @Override
    public final void onDurationComputed(int duration) {
        // Overrides any duration set by initDuration, and the seek bar maximum follows it.
        this.duration = duration;
        playProgress.setMax(duration);
    }

    @Override
    public final void onOutputChanged() {
        // Owning views register updateLoudSpeakerIcon here, so output changes redraw their speaker
        // icon.
        if (audioOutputListener != null) {
            audioOutputListener.onAudioOutputChanged();
        }
    }

    public void setAttachment(BaseAttachment attachment, String attachmentId, boolean generateUUID) {
        // Delegates with a null uri, so the uri is taken from the attachment itself.
        setAttachment(attachment, attachmentId, null, generateUUID);
    }

    public void setAttachment(STWBaseAttachment stwAttachment, Uri attachmentUri, boolean generateUUID) {
        this.attachmentUri = attachmentUri;
        // Without a uri only the null uri is stored and no session is bound.
        if (attachmentUri == null) {

            STWLoggerHelper.LOGGER.w(Pair.create("AudioPlayerView", "bindPlayerView"), "ATTACHMENT", "audio attachment has attachmentPath EMPTY" + " : do not bind AudioPlayerSession now");
            return;
        }
        this.stwAttachment = stwAttachment;
        if(stwAttachment != null && stwAttachment.getAttachmentId() != null)
            this.attachmentId = stwAttachment.getAttachmentId().toString();
        else this.attachmentId = "-1";
        setAttachment(generateUUID);
    }

    public void setAttachment(BaseAttachment attachment, String attachmentId, Uri attachmentUri, boolean generateUUID) {
        // Needs an attachment or a uri, and a non-empty id; otherwise the call returns with no
        // field changed.
        if (attachment == null && attachmentUri == null)
            return;
        if (StringUtils.isEmpty(attachmentId))
            return;

        this.attachment = attachment;
        // An explicit uri takes precedence over the attachment's own uri.
        this.attachmentUri = (attachmentUri == null ? attachment.getAttachmentUri() : attachmentUri);
        if (this.attachmentUri == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("AudioPlayerView", "bindPlayerView"), "ATTACHMENT", "audio attachment has attachmentPath EMPTY" + " : do not bind AudioPlayerSession now");
            return;
        }

        this.attachmentId = attachmentId;
        setAttachment(generateUUID);
    }

    /**
     * Puts the play time beside the seek bar on one row: the bar takes the leftover width (weight
     * 1), the time keeps its own width, both centred vertically.
     */
    private void layoutSeekBarRow() {
        seekBarTimeContainer.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        containerParams.gravity = Gravity.CENTER_VERTICAL;
        seekBarTimeContainer.setLayoutParams(containerParams);
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        progressParams.weight = 1.0f;
        playProgress.setLayoutParams(progressParams);
        LinearLayout.LayoutParams timeParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        timeParams.leftMargin = 0;
        timeParams.gravity = Gravity.CENTER_VERTICAL;
        playTime.setLayoutParams(timeParams);
    }

    private void setAttachment(boolean generateUUID) {
        // Posted so the layout params are applied on a later UI pass, after this call returns.
        if (autoStart) {
            post(this::layoutSeekBarRow);
        }

        int i = getAttachmentType();
        // Type 3 shows the info line, type 15 hides it, and other types leave it as it was.
        if (3 == i) {
            String artiste = getArtiste();
            String title = getTitle();
            String join = "";
            String infoStr = "";
            // the separator is only kept when both artist and title are present
            if (!StringUtils.isEmpty(artiste) && !StringUtils.isBlank(artiste)) {
                join = " - ";
            } else {
                artiste = "";
            }
            if (StringUtils.isEmpty(title) || StringUtils.isBlank(title)) {
                title = "";
            } else {
                infoStr = join;
            }
            // Example: artist "A" and title "T" give "A - T"; a blank artist gives "T"; a blank
            // title gives "A".
            infoStr = StringFormatter.concat(artiste, infoStr, title);

            infoText.setVisibility(View.VISIBLE);
            infoText.setText(infoStr);
        } else if (15 == i) {
            infoText.setVisibility(View.GONE);
        }

        // Placeholder shown until the duration callback supplies a positive value.
        playTime.setText("--:--");
        LifecycleOwner lifecycleOwner = null;
        // The lookup receives a LifecycleOwner only when the context is one; otherwise null is
        // passed.
        if (getContext() instanceof LifecycleOwner) {
            lifecycleOwner = (LifecycleOwner) getContext();
        }

        AudioDurationMemory.getDurationFromUri(
                lifecycleOwner,
                getContext(),
                attachmentUri,
                duration -> { initDuration(this, duration); return kotlin.Unit.INSTANCE; }
        );

        if (attachmentUri == null) {

            STWLoggerHelper.LOGGER.w(Pair.create("AudioPlayerView", "bindPlayerView"), "ATTACHMENT", "audio attachment with attachmentId = " + attachmentId + " has attachmentPath EMPTY" + " : do not bind AudioPlayerSession now");

        } else {

            STWLoggerHelper.LOGGER.d(Pair.create("AudioPlayerView", "bindPlayerView"), "ATTACHMENT", "bind AudioPlayerSession for audio attachment with attachmentId = " + attachmentId);
            // The generateUUID flag and the attachment type are handed to the shared player along
            // with the id, the uri and this view as callback.
            AttachmentAudioPlayer.getInstance().bindSession(attachmentId, attachmentUri, this, generateUUID, getAttachmentType());
        }
    }

    public void setOnAudioOutputChangedListener(AudioOutputListener audioOutputListener) {
        this.audioOutputListener = audioOutputListener;
    }

    public void setOnPlayerStateChangedListener(PlaybackStateListener playerStateListener) {
        this.playerStateListener = playerStateListener;
    }

    public void setAudioPlayColor(final int color) {

        // The same colour tints the button, time text, thumb and progress drawable; SRC_ATOP keeps
        // the drawables' shapes and replaces their colour.
        playButton.setColorFilter(color);
        playTime.setTextColor(color);
        playProgress.getThumb().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        playProgress.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }


}
