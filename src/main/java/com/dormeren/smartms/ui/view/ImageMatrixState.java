/*
 * Plain holder for an image view's scale type, zoom scale and focus point.
 */
package com.dormeren.smartms.ui.view;

import android.widget.ImageView;

public final class ImageMatrixState {
    public ImageView.ScaleType scaleType;
    public float scale;
    public float focusX;
    public float focusY;
}
