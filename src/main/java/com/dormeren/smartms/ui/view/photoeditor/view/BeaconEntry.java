package com.dormeren.smartms.ui.view.photoeditor.view;

import android.graphics.PointF;

/**
 * ViewTouchListener's answer to the start of a two-finger gesture on an overlay: the focus at the
 * start becomes the pivot the overlay follows, the span vector at the start the reference for the
 * rotation angle, and the transform runs only when the overlay allows it (allowTransform, the
 * editor's pinch-to-scale setting).
 */
public final class BeaconEntry {
    public final ViewTouchListener touchListener;
    public final PointF prevSpanVector = new PointF();
    public float pivotX;
    public float pivotY;

    public BeaconEntry(ViewTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public boolean onScaleBegin(TransformGestureDetector detector) {
        pivotX = detector.focusX;
        pivotY = detector.focusY;
        prevSpanVector.set(detector.currSpanVector);
        return touchListener.allowTransform;
    }
}
