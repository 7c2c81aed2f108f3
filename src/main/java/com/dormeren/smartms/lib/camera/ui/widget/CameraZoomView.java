/*
 * Round image button for zoom that centres its image without scaling, fades to half opacity while
 * disabled and takes the shutter ring as background once a click listener is set; it sets no image
 * or listener itself.
 */
package com.dormeren.smartms.lib.camera.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;

import com.dormeren.smartms.R;

/**
 * Widget that displays camera zoom UI
 */

public class CameraZoomView extends AppCompatImageButton {

    public CameraZoomView(@NonNull Context context) {
        this(context, null);
    }

    public CameraZoomView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors reach this one with null attrs or defStyleAttr 0.
     */
    public CameraZoomView(@NonNull Context context, @Nullable AttributeSet attrs,
                          int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setScaleType(ScaleType.CENTER);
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

    @Override
    public void setOnClickListener(@Nullable OnClickListener listener) {
        // The ring is applied even when listener is null.
        super.setOnClickListener(listener);

        setBackgroundResource(R.drawable.ic_camera_shutter_ring
        );
    }
}
