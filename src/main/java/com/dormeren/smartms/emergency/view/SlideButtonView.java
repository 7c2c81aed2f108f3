/*
 * Turns a horizontal drag into a slide gesture on the inflated inner slide button. ACTION_DOWN
 * records the start point and the button's position, and sets sliding. ACTION_MOVE drags the
 * button rightward and fades it, committing or cancelling the gesture once a threshold is crossed.
 * Release checks for a right or left slide. These fields carry state between touch events. A right
 * slide goes through handleSlideRight, which lets the listener's answer decide whether the whole
 * view is hidden or the button is put back.
 */
package com.dormeren.smartms.emergency.view;

import com.dormeren.smartms.R;

import app.emergency2.SlideListener;

import app.util.UiHelpers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Slide button view.
 * Use this widget to detect touch input and slide the view in a direction determined by our thresholds.
 */
public class SlideButtonView extends LinearLayout {

    /**
     * Pixel distances in this view's touch coordinates. DX_THRESHOLD is the horizontal travel that
     * counts as a slide, DY_THRESHOLD is the vertical drift that ends a drag, and DRAG_THRESHOLD
     * is the travel at which the fade reaches alpha 0.
     */
    private static final double DX_THRESHOLD = 150;
    private static final double DY_THRESHOLD = 70;
    private static final double DRAG_THRESHOLD = 400;

    public float startX = 0;
    public float startY = 0;

    /**
     * Set on ACTION_DOWN and cleared once a gesture ends. handleSlideRight and onSlideLeft only
     * fire while it is true.
     */
    public boolean sliding = false;
    public float initialX;
    public SlideListener slideListener;
    public final LinearLayout slideButton;

    public SlideButtonView(Context context) {
        this(context, null);
    }

    public SlideButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.slide_button_view, this);
        slideButton = findViewById(R.id.slide_button);
    }

    /**
     * Sets the listener notified when the button is slid past our thresholds.
     *
     * @param listener The listener used to detect the slide event
     */
    public void setOnSlideEventListener(SlideListener listener) {
        this.slideListener = listener;
    }

    /**
     * Notifies the listener of a right slide; hides the view if the listener returns false,
     * otherwise puts the button back in place.
     */
    public final void handleSlideRight() {
        // Callers clear sliding only after this call, because clearing it first would make this
        // method do nothing.
        if (sliding && slideListener != null) {
            boolean endEmergency = slideListener.onSlideRight();
            if (!endEmergency) {
                setVisibility(GONE);
            } else {
                slideButton.setX(initialX);
                slideButton.setAlpha(1f);
            }
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = motionEvent.getX();
                startY = motionEvent.getY();
                initialX = slideButton.getX();
                sliding = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (sliding) {
                    if (UiHelpers.INSTANCE.isFloatEqual(startX, 0f)) {
                        startX = slideButton.getX();
                    }
                    double currentX = motionEvent.getX();
                    double dy = Math.abs((double) motionEvent.getY() - startY);
                    // Vertical drift past 70 ends the drag at once. Travel above 150 still counts
                    // as a right slide, and anything less snaps the button back at full opacity.
                    if (dy > DY_THRESHOLD) {
                        if (currentX - startX > DX_THRESHOLD) {
                            handleSlideRight();
                            sliding = false;
                        } else {
                            slideButton.setAlpha(1f);
                            slideButton.setX(initialX);
                            sliding = false;
                        }
                    } else {
                        if (currentX - startX > 0) {
                            slideButton.setX((float) (initialX + currentX - startX));
                            // Fades in step with the drag; for example, 200 px of travel gives 1 -
                            // 200/400 = 0.5.
                            float alpha = (float) (1 - ((currentX - startX) / DRAG_THRESHOLD));
                            slideButton.setAlpha(alpha);
                        }
                        // Passing 400 px commits the slide during the move, without waiting for
                        // release.
                        if ((currentX - startX) > 400) {
                            handleSlideRight();
                            sliding = false;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_UP:
                double currentX = motionEvent.getX();
                double currentY = motionEvent.getY();
                // On release, both directions need over 150 px of horizontal travel with under 70
                // px of vertical drift. A left slide goes straight to the listener.
                if (currentX - startX > DX_THRESHOLD && Math.abs(currentY - startY) < DY_THRESHOLD) {
                    handleSlideRight();
                } else if (startX - currentX > DX_THRESHOLD && Math.abs(currentY - startY) < DY_THRESHOLD
                        && sliding && slideListener != null) {
                    slideListener.onSlideLeft();
                }
                super.performClick();
                sliding = false;
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }
}
