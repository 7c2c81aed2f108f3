/*
 * Round button with the flip-camera icon that holds a camera type, toggles it between 34 and 33 on
 * each click and reports the new value to an optional CameraTypeChangeListener. The view registers
 * itself as its own click listener in the constructor, so onClick alone drives the state. While
 * disabled it fades to half opacity.
 */
package com.dormeren.smartms.lib.camera.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import app.util.ViewHelper;
import com.dormeren.smartms.R;

/**
 * Widget that displays the flip camera UI
 */

public class CameraSwitchView extends AppCompatImageButton implements View.OnClickListener {

    /**
     * Starts at 34; onClick treats any value other than 34 like 33, so an outside write of 0
     * becomes 34 on the next click.
     */
    public int cameraType = 34;
    @Nullable
    public CameraTypeChangeListener listener;

    public CameraSwitchView(@NonNull Context context) {
        this(context, null);
    }

    public CameraSwitchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraSwitchView(@NonNull Context context, @Nullable AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        Drawable flipCameraDrawable =
                ContextCompat.getDrawable(getContext(), R.drawable.ic_flip_camera
                );
        if (flipCameraDrawable != null) {
            // Wrapped so DrawableCompat can tint it; if the lookup returns null, null reaches
            // setImageDrawable and no image is shown.
            flipCameraDrawable = DrawableCompat.wrap(flipCameraDrawable);
        }

        setBackgroundResource(R.drawable.circle_frame_background_dark
        );
        // Going through the overridden setOnClickListener also swaps the background to the shutter
        // ring, replacing the dark circle set just above.
        setOnClickListener(this);
        setImageDrawable(flipCameraDrawable);
        final int padding = ViewHelper.dpToPx(getContext(), 5);
        setPadding(padding, padding, padding, padding);
    }

    @Override
    public void onClick(@Nullable View view) {
        // Toggle between the two camera types (34 and 33)
        if (34 == cameraType) {
            cameraType = 33;
        } else {
            cameraType = 34;
        }

        // Runs after cameraType is updated, so the listener gets the new value, e.g. 33 after a
        // click from 34.
        if (null != listener) {
            listener.onCameraTypeChanged(cameraType);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        if (enabled) {
            setAlpha(1f);
        } else {
            setAlpha(0.5f);
        }
    }

    public void setOnCameraTypeChangeListener(@Nullable CameraTypeChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener listener) {
        super.setOnClickListener(listener);

        setBackgroundResource(R.drawable.ic_camera_shutter_ring
        );
    }

    public interface CameraTypeChangeListener {
        void onCameraTypeChanged(int cameraType);
    }
}
