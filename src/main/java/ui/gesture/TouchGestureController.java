/*
 * Keeps the state of an in-progress touch gesture. It owns a GestureDetector whose listener is
 * MultiGestureListener type 0, so a double tap writes its position into doubleTapX and doubleTapY
 * and sets tapState to 1. The detector and the multi-touch flag depend on the app's target SDK
 * version.
 */
package ui.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.ViewConfiguration;

import geolocation2.GeoCoderManager;

public final class TouchGestureController {

    public GestureDetector gestureDetector;
    public boolean hasTouchSlop;
    public final int touchSlop;
    public final GeoCoderManager callback;
    public boolean isLongPressed;
    public long lastTapTime;
    public int tapState = 0;
    public float lastX;
    public float lastY;
    public float downX;
    public float downY;
    public long downTime;
    public boolean isDragging;
    public boolean supportsMultiTouch;
    public float doubleTapX;
    public float doubleTapY;
    public float lastDistance;

    public TouchGestureController(Context context, GeoCoderManager callback) {
        this.callback = callback;
        // Doubles the system slop, for example 8 scaled pixels becomes 16.
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 2;

        int version = context.getApplicationInfo().targetSdkVersion;
        // Without hasTouchSlop, which needs a target SDK above 18, no gesture detector is created
        // and double taps are never recorded here.
        if (version > 18) {
            hasTouchSlop = true;
        }
        if (version > 22) {
            supportsMultiTouch = true;
        }

        if (gestureDetector == null && hasTouchSlop) {
            MultiGestureListener multiListener = new MultiGestureListener(this, 0);
            gestureDetector = new GestureDetector(context, multiListener, null);
        }

    }

    public final boolean isDoubleTapActive() {
        // Any nonzero tapState counts as an active double tap.
        return tapState != 0;
    }

}
