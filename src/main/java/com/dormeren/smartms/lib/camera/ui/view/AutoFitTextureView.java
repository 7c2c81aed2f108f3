package com.dormeren.smartms.lib.camera.ui.view;

import android.content.Context;
import android.view.TextureView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * TextureView that keeps a ratioWidth:ratioHeight shape, using the same measuring rules as
 * AutoFitSurfaceView.
 */
public class AutoFitTextureView extends TextureView {

    public int ratioWidth = 0;
    public int ratioHeight = 0;

    public AutoFitTextureView(@NonNull Context context, @Nullable SurfaceTextureListener textureViewListener) {
        // Built with null attributes, so it is meant to be created from code rather than from XML.
        super(context, null);
        this.setSurfaceTextureListener(textureViewListener);
    }

    /**
     * The measurement: Obtain the size of the preview frame, then work out the actual
     * size of the window which gives the most optimal on screen preview.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Resolve the size against the measure specs.
        int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);

        // A zero in either component means no ratio, so the resolved size is used unchanged.
        if (ratioWidth == 0 || ratioHeight == 0) {
            setMeasuredDimension(width, height);
        } else if (width < ( ((double) ratioWidth) / ratioHeight * height)) {
            setMeasuredDimension(width, (int) (((double) ratioHeight) / ratioWidth * width));
        } else {
            setMeasuredDimension((int) (((double) ratioWidth) / ratioHeight * height), height);
        }
    }

    /**
     * Zero is accepted and switches the ratio off; negative sizes throw.
     */
    public void setAspectRatio(int width, int height) {
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        ratioWidth = width;
        ratioHeight = height;
        requestLayout();
    }

}
