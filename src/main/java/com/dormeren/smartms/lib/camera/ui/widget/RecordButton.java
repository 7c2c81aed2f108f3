/*
 * Video record button that tracks a media action and a record state and redraws itself from both
 * in updateView. Clicks are handled only after setup, which sets the action, listener and base
 * background and registers the view as its own click listener. Accepted clicks play a platform
 * media sound and move the state between 1 and 2 while reporting to RecordButtonListener; state 0
 * only calls onRecordStart. The sound player is created on first use and released when the view
 * leaves its window.
 */
package com.dormeren.smartms.lib.camera.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaActionSound;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;

import app.util.ViewHelper;
import com.dormeren.smartms.R;

/**
 * Button that displays the video record UI and to start, stop and pause the video record.
 */

public class RecordButton extends AppCompatImageButton implements View.OnClickListener {

    public Drawable idleIcon;
    public Drawable ringBackground;
    public Drawable stopIcon;
    public Drawable startIcon;
    public Context context;
    public RecordButtonListener listener;
    /**
     * 49 gives state 0 and the idle icon; any other value gives state 1, and only 50 shows the
     * start and stop icons.
     */
    public int mediaAction = 49;
    public int recordState = 0;

    public RecordButton(@NonNull Context context) {
        this(context, null, 0);
    }

    public RecordButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        idleIcon = ContextCompat.getDrawable(context, R.drawable.ic_camera_shutter
        );
        ringBackground =
                ContextCompat.getDrawable(context, R.drawable.ic_camera_shutter_ring
                );
        startIcon =
                ContextCompat.getDrawable(context, R.drawable.start_video_record_button
                );
        stopIcon =
                ContextCompat.getDrawable(context, R.drawable.stop_button_background
                );
    }

    /**
     * Starts at 0, so the first click always passes the one-second check.
     */
    public long lastClickTime = 0l;

    private MediaActionSound sound;

    private void setIconPadding(int dPad) {
        final int padding = ViewHelper.dpToPx(context, dPad);
        setPadding(padding, padding, padding, padding);
    }

    public final void updateView() {
        if (50 == mediaAction) {
            // With action 50 a state of 0 matches neither branch, so the image and padding stay as
            // they were.
            if (1 == recordState) {
                setImageDrawable(startIcon);
                setIconPadding(8);
            } else if (2 == recordState) {
                setImageDrawable(stopIcon);
                setIconPadding(18);
            }
        } else {
            setImageDrawable(idleIcon);
            // Replaces the circle background that setup sets just before its own updateView call.
            setBackgroundDrawable(ringBackground);
            setIconPadding(20);
        }
    }

    public int getRecordState() {
        return recordState;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (null != sound) {
            sound.release();
            // Cleared so the next accepted click builds a new player if the view is attached
            // again.
            sound = null;
        }
    }

    @Override
    public void onClick(@Nullable View view) {
        // Ignore clicks that come within one second of the previous one
        if (System.currentTimeMillis() - lastClickTime < 1000) {
            return;
        }

        lastClickTime = System.currentTimeMillis();
        if (null == sound) {
            sound = new android.media.MediaActionSound();
        }
        // State 0 is left unchanged here, so until setRecordState or setMediaAction changes it,
        // each click only calls onRecordStart again.
        if (0 == recordState) {
            if (null != listener) {
                listener.onRecordStart();
            }
        } else if (1 == recordState) {
            // Example: from state 1 this plays the start sound, moves to 2, and updateView then
            // shows the stop icon with padding 18.
            sound.play(MediaActionSound.START_VIDEO_RECORDING);
            recordState = 2;
            if (null != listener) {
                listener.onRecordPause();
            }
        } else if (2 == recordState) {
            recordState = 1;
            sound.play(MediaActionSound.STOP_VIDEO_RECORDING);
            if (null != listener) {
                listener.onRecordResume();
            }
        }

        updateView();
    }

    public void setMediaAction(int mediaAction) {
        this.mediaAction = mediaAction;

        if (49 == mediaAction) {
            recordState = 0;
        } else {
            recordState = 1;
        }
        // setRecordState already redraws and updateView runs again below; e.g. action 50 gives
        // state 1 and the start icon with padding 8.
        setRecordState(recordState);

        updateView();
    }

    public void setRecordButtonListener(@NonNull RecordButtonListener listener) {
        this.listener = listener;
    }

    public void setRecordState(int recordState) {
        this.recordState = recordState;
        updateView();
    }

    public void setup(int mediaAction, @NonNull RecordButtonListener listener) {
        // Runs before the listener is stored, which does not matter because setMediaAction never
        // calls the listener.
        setMediaAction(mediaAction);
        this.listener = listener;

        setBackground(ContextCompat.getDrawable(context, R.drawable.circle_frame_background
        ));
        updateView();
        setOnClickListener(this);
        // Turns off the platform click sound, so only the MediaActionSound effects play.
        setSoundEffectsEnabled(false);
    }

    public interface RecordButtonListener {
        void onRecordStart();

        void onRecordResume();

        void onRecordPause();
    }
}
