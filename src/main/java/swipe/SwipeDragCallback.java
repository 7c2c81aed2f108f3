/*
 * Drives a swipe-to-dismiss gesture for a SwipeDismissBehavior: it decides which pointer may grab
 * the child, limits the drag to the sides that behavior.d allows, fades the child with distance,
 * and on release picks a final left edge. originalLeft, saved at capture, anchors every later
 * calculation, and activePointerId ties the drag to one finger until release resets it to -1. The
 * chosen edge goes to behavior.a.r, and a DelayedAnswerTask carries the dismiss decision to the
 * next animation frame.
 */
package swipe;

import drag.ContactsUpdater;

import tasks.DelayedAnswerTask;

import android.view.View;
import android.view.ViewParent;

import com.google.android.material.behavior.SwipeDismissBehavior;

public final class SwipeDragCallback
        extends ContactsUpdater {

    public int activePointerId;
    public int originalLeft;
    public final SwipeDismissBehavior behavior;


    public SwipeDragCallback(SwipeDismissBehavior behavior) {
        this.behavior = behavior;
        activePointerId = -1;
    }

    @Override
    public boolean tryCaptureView(int pointerId, View child) {
        // A pointer can grab the view only when none is active or it is the same pointer, and
        // behavior.w must also accept the child.
        return (activePointerId == -1 || activePointerId == pointerId) && behavior.w(child);
    }

    @Override
    public void onViewCaptured(int pointerId, View capturedChild) {
        activePointerId = pointerId;
        originalLeft = capturedChild.getLeft();

        ViewParent parent = capturedChild.getParent();
        if (parent != null) {
            // The behavior is flagged while it asks the parent not to intercept touches
            behavior.c = true;
            parent.requestDisallowInterceptTouchEvent(true);
            behavior.c = false;
        }
    }

    @Override
    public int clampViewPositionVertical(int i, View view) {
        // Returning the current top pins the child vertically.
        return view.getTop();
    }

    @Override
    public void onViewDragStateChanged(int state) {
        behavior.getClass();
    }

    @Override
    public void onViewPositionChanged(View child, int left, int top) {
        // Alpha stays 1 up to width times f and reaches 0 at width times g, falling linearly
        // between; for example width 200 with factors 0.1 and 0.6 gives bounds 20 and 120, so a 60
        // px drag sets alpha 1 - 40/100 = 0.6.
        float startAlphaSwipeDistance = child.getWidth() * behavior.f;
        float endAlphaSwipeDistance = child.getWidth() * behavior.g;
        float distance = Math.abs(left - originalLeft);

        if (distance <= startAlphaSwipeDistance) {
            child.setAlpha(1);
        } else if (distance >= endAlphaSwipeDistance) {
            child.setAlpha(0);
        } else {
            float fraction = (distance - startAlphaSwipeDistance) / (endAlphaSwipeDistance - startAlphaSwipeDistance);
            child.setAlpha(Math.min(Math.max(0f, 1 - fraction), 1));
        }
    }

    @Override
    public int clampViewPositionHorizontal(int left, View child) {
        boolean isRtl = child.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        int min, max;

        // Values 0 and 1 allow one side only, swapped under right-to-left layout, and any other
        // value allows a full width each way; for example originalLeft 0, width 300, value 0,
        // left-to-right: left 350 clamps to 300 and left -20 clamps to 0.
        if (behavior.d == 0) {
            if (isRtl) {
                min = originalLeft - child.getWidth();
                max = originalLeft;
            } else {
                min = originalLeft;
                max = originalLeft + child.getWidth();
            }
        } else if (behavior.d == 1) {
            if (isRtl) {
                min = originalLeft;
                max = originalLeft + child.getWidth();
            } else {
                min = originalLeft - child.getWidth();
                max = originalLeft;
            }
        } else {
            min = originalLeft - child.getWidth();
            max = originalLeft + child.getWidth();
        }

        return Math.min(Math.max(min, left), max);
    }

    @Override
    public int getViewHorizontalDragRange(View child) {
        return child.getWidth();
    }

    @Override
    public void onViewReleased(View child, float xVel, float yVel) {
        int targetLeft;
        boolean dismiss = false;

        // Releasing frees the view for any pointer.
        activePointerId = -1;

        int childWidth = child.getWidth();
        // On a fling, direction 2 always dismisses, 0 and 1 dismiss only when the velocity points
        // to their allowed side (mirrored for right-to-left), and any other value never dismisses.
        if (xVel != 0) {
            boolean isRtl = child.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
            int direction = behavior.d;
            boolean isCorrection;

            if (direction == 2) {
                isCorrection = true;
            } else if (direction == 0) {
                if (isRtl) {
                    isCorrection = xVel < 0;
                } else {
                    isCorrection = xVel > 0;
                }
            } else if (direction == 1) {
                if (isRtl) {
                    isCorrection = xVel > 0;
                } else {
                    isCorrection = xVel < 0;
                }
            } else {
                isCorrection = false;
            }

            if (isCorrection) {

                dismiss = true;
                // A leftward fling exits left; otherwise the child exits on the side where it
                // currently sits.
                if (xVel < 0) {
                    targetLeft = originalLeft - childWidth;
                } else {
                    if (child.getLeft() >= originalLeft) {
                        targetLeft = originalLeft + childWidth;
                    } else {
                        targetLeft = originalLeft - childWidth;
                    }
                }
            } else {
                targetLeft = originalLeft;
            }
        } else {

            int currentLeft = child.getLeft();
            final int distance = currentLeft - originalLeft;
            // Without velocity, a drag of at least width times behavior.e dismisses toward the
            // side of the drag; for example width 200 and factor 0.5 need 100 px.
            int startAlphaDistance = Math.round(child.getWidth() * behavior.e);
            if (Math.abs(distance) >= startAlphaDistance) {
                dismiss = true;
                targetLeft = currentLeft >= originalLeft ? originalLeft + childWidth : originalLeft - childWidth;
            } else {
                targetLeft = originalLeft;
            }
        }

        // The task is posted only when behavior.a.r returns true for the target position.
        if (behavior.a.r(targetLeft, child.getTop())) {

            DelayedAnswerTask animationTask = new DelayedAnswerTask(behavior, child, dismiss);
            child.postOnAnimation(animationTask);
        }
    }
}
