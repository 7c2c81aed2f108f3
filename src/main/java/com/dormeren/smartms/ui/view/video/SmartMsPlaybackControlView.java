package com.dormeren.smartms.ui.view.video;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ui.PlayerControlView;

import app.player.ControlVisibilityListener;

/**
 * Playback controls of {@link SmartMsExoPlayerView}: the served ExoPlayer control view (play and
 * pause, seek, time bar, repeat and shuffle buttons, hidden after its show timeout) plus what the
 * app's player view asks of it: the display-mode flag, the media caption shown with the controls,
 * and a {@link ControlVisibilityListener} told whenever the controls show or hide.
 */
public class SmartMsPlaybackControlView extends PlayerControlView {

    /** Set by the host player view when it shows received media (see setPlaybackControllerDisplayMode). */
    public boolean inDisplayMode;

    /** Told each time the controls become visible or hidden; null for none. */
    @Nullable
    public ControlVisibilityListener visibilityListener;

    /** The caption line, created on first use at the top of the controls. */
    @Nullable
    private TextView captionView;

    public SmartMsPlaybackControlView(Context context) {
        this(context, null);
    }

    public SmartMsPlaybackControlView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartMsPlaybackControlView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, attrs);
    }

    public SmartMsPlaybackControlView(Context context, @Nullable AttributeSet attrs, int defStyleAttr,
                                      @Nullable AttributeSet playbackAttrs) {
        super(context, attrs, defStyleAttr, playbackAttrs);
        addVisibilityListener(visibility -> {
            ControlVisibilityListener listener = visibilityListener;
            if (listener != null) {
                listener.onVisibilityChanged();
            }
        });
    }

    public void setInDisplayMode(boolean inDisplayMode) {
        this.inDisplayMode = inDisplayMode;
    }

    public void setVisibilityListener(@Nullable ControlVisibilityListener visibilityListener) {
        this.visibilityListener = visibilityListener;
    }

    /**
     * Shows the media's caption with the controls; an empty or null text hides the caption line,
     * as CaptionImageView does for images.
     */
    public void setCaptionContentText(@Nullable CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            if (captionView != null) {
                captionView.setText(null);
                captionView.setVisibility(GONE);
            }
            return;
        }
        if (captionView == null) {
            captionView = new TextView(getContext());
            captionView.setTextColor(Color.WHITE);
            captionView.setBackgroundColor(0x80000000);
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            captionView.setPadding(padding, padding, padding, padding);
            addView(captionView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
        captionView.setText(text);
        captionView.setVisibility(VISIBLE);
    }

    /**
     * The old control view's increment setters: a non-positive increment turns the button off.
     * The seek step itself is the player's (ExoPlayer.Builder seek back/forward increments).
     */
    public void setFastForwardIncrementMs(int fastForwardMs) {
        setShowFastForwardButton(fastForwardMs > 0);
    }

    public void setRewindIncrementMs(int rewindMs) {
        setShowRewindButton(rewindMs > 0);
    }
}
