/*
 * Touch listener for TouchImageView. Each event goes first to the view's scale and gesture
 * detectors. In the NONE, DRAG or FLING state it then drives one-finger panning: a down event
 * stops any running fling and enters DRAG, moves shift the local matrix by the finger delta, and
 * up events return to NONE. The matrix is pushed to the view after every event and any user
 * listener is called. An ACTION_UP that neither detector consumed triggers performClick.
 */
package com.dormeren.smartms.ui.view;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

public final class ImageTouchHandler implements View.OnTouchListener {
    public final PointF lastTouch;
    public final TouchImageView view;

    public ImageTouchHandler(TouchImageView view) {
        this.view = view;
        lastTouch = new PointF();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Both detectors see every event before the state check below, so that check sees the
        // state as it is after they have run.
        boolean scaleConsumed = view.getScaleDetector().onTouchEvent(event);
        boolean consumed = view.getGestureDetector().onTouchEvent(event);

        PointF currentTouch = new PointF(event.getX(), event.getY());
        // In other states, such as ANIMATE_ZOOM, the panning logic is skipped for this event.
        if (view.getState() == TouchState.NONE || view.getState() == TouchState.DRAG || view.getState() == TouchState.FLING) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastTouch.set(currentTouch);
                    if (view.getFling() != null) {
                        FlingRunnable fling = view.getFling();
                        // A non-null scrollerHolder means the fling has not yet seen its scroller
                        // finish. forceFinished makes its next run clear the scroller and stop.
                        if (fling.scrollerHolder != null) {
                            fling.view.setState(TouchState.NONE);
                            fling.scrollerHolder.forceFinished(true);
                        }
                    }
                    view.setState(TouchState.DRAG);
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (view.getState() == TouchState.DRAG) {
                        // The delta is taken from the previous event, and lastTouch is updated
                        // after each applied move, so motion is not counted twice.
                        float deltaX = currentTouch.x - lastTouch.x;
                        float deltaY = currentTouch.y - lastTouch.y;
                        // no horizontal or vertical move when the image fits in the view
                        float fixTransX = view.getImageWidth() <= view.getViewWidth() ? 0f : deltaX;
                        float fixTransY = view.getImageHeight() <= view.getViewHeight() ? 0f : deltaY;
                        view.getLocalMatrix().postTranslate(fixTransX, fixTransY);
                        view.fixTrans();
                        lastTouch.set(currentTouch.x, currentTouch.y);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    view.setState(TouchState.NONE);
                    break;
            }
        }

        view.setImageMatrix(view.getLocalMatrix());

        // User-defined OnTouchListener
        if (view.getUserTouchListener() != null) {
            view.getUserTouchListener().onTouch(v, event);
        }

        // a tap not handled by the detectors counts as a click
        if (!scaleConsumed && !consumed) {
            // The value 1 equals MotionEvent.ACTION_UP, so only a finger lift that neither
            // detector consumed becomes a click.
            if (1 == event.getAction()) {
                view.performClick();
            }
        }
        // Always returning true keeps the whole gesture coming to this listener.
        return true;
    }
}
