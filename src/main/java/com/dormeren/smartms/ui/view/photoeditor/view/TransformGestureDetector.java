package com.dormeren.smartms.ui.view.photoeditor.view;

import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * The two-finger state ViewTouchListener drives by hand for an editor overlay: which two pointers
 * form the gesture (activeId0 / activeId1), the previous and current events, and what setContext
 * derives from them (finger distance vectors and lengths, the span vector between the two fingers,
 * their midpoint as focus, the summed pressures). Lengths and the scale factor are -1 until
 * ViewTouchListener computes them from the finger vectors.
 */
public final class TransformGestureDetector {
    public final BeaconEntry listener;

    public boolean inProgress;
    /** Set when one of the two tracked pointers is missing from an event; cleared by reset(). */
    public boolean invalidGesture;
    public boolean active0MostRecent;
    public int activeId0 = -1;
    public int activeId1 = -1;

    public MotionEvent prevEvent;
    public MotionEvent currEvent;

    public float prevFingerDiffX;
    public float prevFingerDiffY;
    public float currFingerDiffX;
    public float currFingerDiffY;
    public float currLength = -1f;
    public float prevLength = -1f;
    public double scaleFactor = -1.0;
    public final PointF currSpanVector = new PointF();
    public float focusX;
    public float focusY;
    public float currPressure;
    public float prevPressure;

    public TransformGestureDetector(BeaconEntry listener) {
        this.listener = listener;
    }

    /**
     * The index of a pointer of ev that is neither the other tracked pointer (otherActiveId) nor
     * excludedPointerIndex (the one going up, or -1), or -1 when no such pointer is down.
     */
    public static int findNewActiveIndex(int otherActiveId, int excludedPointerIndex, MotionEvent ev) {
        int otherActiveIndex = ev.findPointerIndex(otherActiveId);
        for (int i = 0; i < ev.getPointerCount(); i++) {
            if (i != excludedPointerIndex && i != otherActiveIndex) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Takes curr as the current event and measures the two tracked pointers in it and in
     * prevEvent: finger vectors (second pointer minus first), the span vector, the focus between
     * them and the pressures. If either pointer is missing, the gesture is marked invalid.
     */
    public void setContext(MotionEvent curr) {
        if (currEvent != null) {
            currEvent.recycle();
        }
        currEvent = MotionEvent.obtain(curr);
        currLength = -1f;
        prevLength = -1f;
        scaleFactor = -1.0;
        currSpanVector.set(0f, 0f);

        MotionEvent prev = prevEvent != null ? prevEvent : curr;
        int prevIndex0 = prev.findPointerIndex(activeId0);
        int prevIndex1 = prev.findPointerIndex(activeId1);
        int currIndex0 = curr.findPointerIndex(activeId0);
        int currIndex1 = curr.findPointerIndex(activeId1);
        if (prevIndex0 < 0 || prevIndex1 < 0 || currIndex0 < 0 || currIndex1 < 0) {
            invalidGesture = true;
            inProgress = false;
            return;
        }

        prevFingerDiffX = prev.getX(prevIndex1) - prev.getX(prevIndex0);
        prevFingerDiffY = prev.getY(prevIndex1) - prev.getY(prevIndex0);
        float currX0 = curr.getX(currIndex0);
        float currY0 = curr.getY(currIndex0);
        currFingerDiffX = curr.getX(currIndex1) - currX0;
        currFingerDiffY = curr.getY(currIndex1) - currY0;
        currSpanVector.set(currFingerDiffX, currFingerDiffY);
        focusX = currX0 + currFingerDiffX * 0.5f;
        focusY = currY0 + currFingerDiffY * 0.5f;
        currPressure = curr.getPressure(currIndex0) + curr.getPressure(currIndex1);
        prevPressure = prev.getPressure(prevIndex0) + prev.getPressure(prevIndex1);
    }

    /** Ends the gesture: both events released, no pointer tracked, not in progress, valid again. */
    public void reset() {
        if (prevEvent != null) {
            prevEvent.recycle();
            prevEvent = null;
        }
        if (currEvent != null) {
            currEvent.recycle();
            currEvent = null;
        }
        inProgress = false;
        invalidGesture = false;
        activeId0 = -1;
        activeId1 = -1;
    }
}
