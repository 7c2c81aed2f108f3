/*
 * Round image button showing the settings icon centred; it fades to half opacity while disabled
 * and swaps its dark circle background for the shutter ring once a click listener is set.
 */
package com.dormeren.smartms.lib.camera.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;

import com.dormeren.smartms.R;

/**
 * Widget that displays camera settings
 */

public class CameraSettingsView extends AppCompatImageButton {

    public CameraSettingsView(@NonNull Context context) {
        this(context, null);
    }

    public CameraSettingsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors end here with null attrs or defStyleAttr 0, so the setup below
     * runs on every construction path.
     */
    public CameraSettingsView(@NonNull Context context, @Nullable AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setBackgroundResource(R.drawable.circle_frame_background_dark
        );
        setImageResource(R.drawable.ic_settings
        );
        setScaleType(ScaleType.CENTER);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // super.setEnabled already stops clicks; the alpha only shows the state, 1 when enabled
        // and 0.5 when disabled.
        if (enabled) {
            setAlpha(1f);
        } else {
            setAlpha(0.5f);
        }
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener listener) {
        super.setOnClickListener(listener);

        // Replaces the dark circle from the constructor, even when listener is null.
        setBackgroundResource(R.drawable.ic_camera_shutter_ring
        );
    }
}
