/*
 * Animates a TouchImageView zoom from its current normalized scale to a target scale over 500 ms,
 * eased by an accelerate-decelerate curve. The constructor puts the view in ANIMATE_ZOOM and
 * converts the touch focus to bitmap coordinates. Each run scales by the ratio that reaches this
 * frame's zoom and translates the focus point to a screen position computed by
 * StringFormatter.interpolate from the view center, its starting screen position and t. It then
 * applies fixScaleTrans and reposts itself until the eased time reaches 1, then sets the state
 * back to NONE.
 */
package com.dormeren.smartms.ui.view;

import android.graphics.PointF;
import android.view.animation.AccelerateDecelerateInterpolator;

import text.StringFormatter;

public final class ZoomAnimator implements Runnable {
    public final AccelerateDecelerateInterpolator interpolator;
    public final long startTime;
    public final double targetScale;
    public final double startScale;
    public final float focusX;
    public final float focusY;
    public final boolean stretchImage;
    public final PointF imageFocus;
    public final PointF viewCenter;
    public final TouchImageView view;

    public ZoomAnimator(TouchImageView view, double targetScale, double focusX, double focusY, boolean stretchImage) {
        this.view = view;
        interpolator = new AccelerateDecelerateInterpolator();
        view.setState(TouchState.ANIMATE_ZOOM);
        startTime = System.currentTimeMillis();
        startScale = view.getNormalizedScale();
        this.targetScale = targetScale;
        this.stretchImage = stretchImage;
        // The focus is kept in bitmap coordinates so it names the same image point as the scale
        // changes; imageFocus is where that point sat on screen at the start.
        PointF bitmapPoint = view.transformCoordTouchToBitmap(focusX, focusY, false);
        this.focusX = bitmapPoint.x;
        this.focusY = bitmapPoint.y;
        imageFocus = view.transformCoordBitmapToTouch(this.focusX, this.focusY);
        viewCenter = new PointF(view.getViewWidth() / 2, view.getViewHeight() / 2);
    }

    @Override
    public void run() {
        float t = interpolate();
        double targetZoom = startScale + t * (targetScale - startScale);
        // The frame's target zoom is divided by the current scale to get a factor relative to the
        // present scale; e.g. start 1, target 3 and t 0.5 give a zoom of 2, and at a current scale
        // of 1.6 the factor is 1.25.
        double deltaScale = targetZoom / view.getNormalizedScale();
        view.scaleImage(deltaScale, focusX, focusY, stretchImage);

        // Interpolate the focus
        float deltaFocusX = StringFormatter.interpolate(viewCenter.x, imageFocus.x, t, imageFocus.x);
        float deltaFocusY = StringFormatter.interpolate(viewCenter.y, imageFocus.y, t, imageFocus.y);
        PointF currentFocus = view.transformCoordBitmapToTouch(focusX, focusY);
        // Shifts the image so the focus bitmap point lands on the interpolated screen position.
        view.getLocalMatrix().postTranslate(deltaFocusX - currentFocus.x, deltaFocusY - currentFocus.y);
        view.fixScaleTrans();
        view.setImageMatrix(view.getLocalMatrix());

        // t reaches exactly 1 once 500 ms have passed, because it is clamped before easing and the
        // interpolator maps 1 to 1.
        if (t < 1f) {
            view.postOnAnimation(this);
        } else {
            view.setState(TouchState.NONE);
        }
    }

    private float interpolate() {
        long currentTime = System.currentTimeMillis();
        double elapsedTime = currentTime - startTime;
        float zoomAnimationTime = 500;
        // E.g. 250 ms elapsed gives 0.5, which the accelerate-decelerate curve also maps to 0.5.
        float t = (float) (elapsedTime / zoomAnimationTime);
        t = Math.min(1f, t);
        t = interpolator.getInterpolation(t);
        return t;
    }
}
