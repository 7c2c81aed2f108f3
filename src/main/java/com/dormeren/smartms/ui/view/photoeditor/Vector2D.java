package com.dormeren.smartms.ui.view.photoeditor;

import android.graphics.PointF;

public class Vector2D extends PointF {
    public static final int DEFAULT_VALUE = 0;

    /**
     * Method to convert Simple vector to normalized vector
     */
    public void normalize() {
        // A zero-length vector gives norm 0, and then x and y become NaN.
        float norm = (float) Math.sqrt(x * x + y * y);
        this.x = this.x / norm;
        this.y = this.y / norm;
    }
}
