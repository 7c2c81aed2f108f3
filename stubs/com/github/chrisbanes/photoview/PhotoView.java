package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Stand-in for Chris Banes' PhotoView library (com.github.chrisbanes.photoview), which no registry
 * here serves: an ImageView that keeps the zoom settings it is given (transition duration, the
 * three scale levels) and turns its image by setRotationBy, as the library's matrix rotation does
 * (the view's own rotation property is left alone). Pinch and tap zoom are not reproduced.
 */
public class PhotoView extends AppCompatImageView {

    private int zoomTransitionDuration = 200;
    private float minimumScale = 1f;
    private float mediumScale = 1.75f;
    private float maximumScale = 3f;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setZoomTransitionDuration(int milliseconds) {
        zoomTransitionDuration = milliseconds;
    }

    public void setScaleLevels(float minimumScale, float mediumScale, float maximumScale) {
        this.minimumScale = minimumScale;
        this.mediumScale = mediumScale;
        this.maximumScale = maximumScale;
    }

    /** Rotates the shown image by the given degrees around the view's centre. */
    public void setRotationBy(float rotationDegree) {
        Matrix matrix = new Matrix(getImageMatrix());
        matrix.postRotate(rotationDegree % 360, getWidth() / 2f, getHeight() / 2f);
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(matrix);
    }
}
