/*
 * Moves, scales and rotates an editor overlay view under the user's fingers, and reacts when the
 * view is dragged over the toolbar's navigation icon or released. Each onTouch call runs four
 * stages in order. It tints the navigation icon from the view's window position, then drives a
 * two-pointer transform detector whose state lives in TransformGestureDetector and its BeaconEntry
 * listener. Next it passes the event to a tap GestureDetector, and last it applies single-pointer
 * dragging and drop handling. Dragging is skipped while a transform is in progress, and the editor
 * given to the constructor is used as a PhotoEditorFragment throughout.
 */
package com.dormeren.smartms.ui.view.photoeditor.view;

import app.util.UiHelpers;

import ui.gesture.EditorTextTapListener;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormeren.smartms.R;

import gesture.TextGestureCallback;

import editor.VectorUtils;

import photoeditor.fragment.PhotoEditorFragment;

/**
 * Pointer and gesture state are kept in instance fields, so each touched view needs its own
 * listener.
 */
public final class ViewTouchListener implements View.OnTouchListener {
    /**
     * A release outside this image's on-screen rectangle animates the dragged view back to zero
     * translation.
     */
    public final ImageView sourceImage;
    /**
     * Drop target shown on touch down and hidden on release; a release inside its screen rectangle
     * skips the source-image check.
     */
    public final View dropTargetView;
    public final PhotoEditorListener editor;
    /**
     * Holds the two-pointer state (pointer ids, copied previous event, lengths, scale factor) that
     * onTouch reads and writes directly.
     */
    public final TransformGestureDetector transformGesture;
    public final GestureDetector gestureDetector;
    /**
     * Scratch rectangle and location buffer, reused on each release for the screen-space hit tests
     * instead of allocating new ones.
     */
    public final Rect hitRect;
    public final int[] windowLocation = new int[2];
    public final boolean allowTransform;
    public TextGestureCallback gestureCallback;
    /**
     * Id of the pointer that drags the view; -1, the value of MotionEvent.INVALID_POINTER_ID,
     * means no drag pointer.
     */
    public int activePointerId = -1;
    /**
     * Down position of the drag pointer in the view's own coordinates; each move measures its
     * offset from here.
     */
    public float lastTouchX;
    public float lastTouchY;

    /**
     * Wires both detectors back to this listener: the transform detector reports through a
     * BeaconEntry, and taps go to an EditorTextTapListener.
     */
    public ViewTouchListener(ImageView sourceImage, boolean allowTransform, PhotoEditorListener editor) {
        this.allowTransform = allowTransform;

        transformGesture = new TransformGestureDetector(new BeaconEntry(this));
        gestureDetector = new GestureDetector(new EditorTextTapListener(this));
        dropTargetView = null;

        this.sourceImage = sourceImage;
        this.editor = editor;
        hitRect = new Rect(0, 0, 0, 0);
    }

    /**
     * Adds a step given in the view's local units to its translation. mapVectors applies the
     * view's scale and rotation but not its translation, so for a view scaled 2x a local step of
     * (10, 0) becomes (20, 0) in the parent.
     */
    public static void translateView(View view, double x, double y) {
        float u[] = new float[]{(float) x, (float) y};
        view.getMatrix().mapVectors(u);

        view.setTranslationX((float) (view.getTranslationX() + u[0]));
        view.setTranslationY((float) (view.getTranslationY() + u[1]));
    }

    /**
     * Text views are skipped. On touch down the toolbar's navigation icon is swapped to the
     * unselected text icon, and on release the view is handed to the fragment's onViewDropped;
     * nothing happens without an editor.
     */
    public final void updateNavigationIcon(View view, float x, float y, boolean activate) {
        if (!(view instanceof TextView)) {
            PhotoEditorListener editor = this.editor;
            if (editor != null) {
                if (activate) {
                    ((PhotoEditorFragment) editor).toolbar.setNavigationIcon(R.drawable.ic_format_text_notselected);
                } else {
                    ((PhotoEditorFragment) editor).onViewDropped(3, view);
                }
            }
        }
    }

    @Override public final boolean onTouch(View v, MotionEvent event) {
        // This check runs only for a single pointer with positive raw coordinates, a hidden text
        // input and a toolbar navigation icon. It compares the view's top-left window position
        // with the icon's right and bottom edges only. For an icon at (0, 0) sized 56 by 56, a
        // view at (40, 30) tints it red and one at (60, 30) tints it white.
        if (event.getPointerCount() <= 1 && event.getRawX() > 0 && event.getRawY() > 0) {
            int[] textViewLocation = new int[2];

            event.getRawX();
            event.getRawY();
            PhotoEditorFragment editor;
            editor = (PhotoEditorFragment) this.editor;

            if (editor.textInput.getVisibility() != View.VISIBLE && v != null && editor.toolbar.getNavigationIcon() != null) {
                v.getLocationInWindow(textViewLocation);

                int[] navigationIconLocation = new int[2];

                if (editor.navigationIconView != null) {
                    editor.navigationIconView.getLocationInWindow(navigationIconLocation);

                    int navigationIconWidth = editor.navigationIconView.getWidth();
                    int navigationIconHeight = editor.navigationIconView.getHeight();

                    if ((textViewLocation[0] < navigationIconLocation[0] + navigationIconWidth)
                            && (textViewLocation[1] < navigationIconLocation[1] + navigationIconHeight)) {
                        editor.toolbar.getNavigationIcon().getCurrent().setColorFilter(Color.RED, PorterDuff
                                .Mode.SRC_ATOP);
                    } else {
                        editor.toolbar.getNavigationIcon().getCurrent().setColorFilter(Color.WHITE, PorterDuff
                                .Mode.SRC_ATOP);
                    }
                }
            }
        }
        final TransformGestureDetector gesture = transformGesture;
        final int gestureAction = event.getActionMasked();
        // Every new touch sequence starts from a cleared detector, whatever the last one left
        // behind.
        if (gestureAction == MotionEvent.ACTION_DOWN) {
            gesture.reset();
        }

        // While invalidGesture is set the transform stage ignores the event; the tap and drag
        // stages below still run.
        if (!gesture.invalidGesture) {
            final BeaconEntry listener = gesture.listener;
            if (!gesture.inProgress) {
                // No transform in progress yet.
                switch (gestureAction) {
                    case MotionEvent.ACTION_DOWN: {
                        // Remembers the first finger so a later second finger can be paired with
                        // it.
                        gesture.activeId0 = event.getPointerId(0);
                        gesture.active0MostRecent = true;
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        gesture.reset();
                        break;
                    }
                    case MotionEvent.ACTION_POINTER_DOWN: {
                        // Another pointer made contact: try to start a transform.
                        if (gesture.prevEvent != null) {
                            // The stored copy goes back to MotionEvent's pool before a new one is
                            // taken; a copy is needed because the framework reuses the event
                            // object it passes in.
                            gesture.prevEvent.recycle();
                        }

                        gesture.prevEvent = MotionEvent.obtain(event);
                        int ev_actionidx = event.getActionIndex();
                        int ev_primary_idx = event.findPointerIndex(gesture.activeId0);
                        gesture.activeId1 = event.getPointerId(ev_actionidx);
                        // If the current primary pointer is no longer present or
                        // if the action pointer index becomes the primary pointer then
                        // we need to select another primary pointer.
                        if (ev_primary_idx < 0 || ev_primary_idx == ev_actionidx) {
                            gesture.activeId0 = event.getPointerId(
                                    TransformGestureDetector.findNewActiveIndex(gesture.activeId1, -1, event));
                        }
                        gesture.active0MostRecent = false;
                        // setContext fills the spans and focus from this event before onScaleBegin
                        // decides whether the transform starts; a false result keeps inProgress
                        // false.
                        gesture.setContext(event);
                        gesture.inProgress = listener.onScaleBegin(gesture);
                        break;
                    }
                }
            } else {
                switch (gestureAction) {
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP: {
                        gesture.reset();
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        gesture.setContext(event);
                        // Frames where the current-to-previous pressure ratio is 0.67 or less
                        // apply nothing.
                        if (gesture.currPressure / gesture.prevPressure > 0.67f) {
                            ViewTouchListener touchListener = listener.touchListener;
                            // -1 marks scaleFactor and both lengths as not yet computed; each
                            // length is taken once from the finger x and y differences. Fingers
                            // 100 apart before and 150 now give a factor of 1.5.
                            if (UiHelpers.isDoubleEqual(gesture.scaleFactor, -1.0)) {
                                if (UiHelpers.INSTANCE.isFloatEqual(gesture.currLength, -1.0F)) {
                                    double diffX = gesture.currFingerDiffX;
                                    double diffY = gesture.currFingerDiffY;
                                    gesture.currLength = (float) Math.sqrt(diffY * diffY + diffX * diffX);
                                }
                                double currLength = gesture.currLength;
                                if (UiHelpers.INSTANCE.isFloatEqual(gesture.prevLength, -1.0F)) {
                                    double diffX = gesture.prevFingerDiffX;
                                    double diffY = gesture.prevFingerDiffY;
                                    gesture.prevLength = (float) Math.sqrt(diffY * diffY + diffX * diffX);
                                }
                                gesture.scaleFactor = currLength / gesture.prevLength;
                            }
                            float scale = (float) gesture.scaleFactor;
                            int vectorMode = VectorUtils.mode;
                            // Normalize both span vectors to get the rotation angle between them.
                            PointF prevVector = listener.prevSpanVector;
                            // Normalizing edits both PointF objects in place, leaving the stored
                            // vectors as unit length. The constant turns radians into degrees, so
                            // previous (1, 0) and current (0, 1) give 90.
                            float prevX = prevVector.x;
                            float prevY = prevVector.y;
                            float prevVectorLength = (float) Math.sqrt(prevY * prevY + prevX * prevX);
                            prevVector.x /= prevVectorLength;
                            prevVector.y /= prevVectorLength;
                            PointF currVector = gesture.currSpanVector;
                            float currX = currVector.x;
                            float currY = currVector.y;
                            float currVectorLength = (float) Math.sqrt(currY * currY + currX * currX);
                            currVector.x /= currVectorLength;
                            currVector.y /= currVectorLength;
                            float angle = (float) ((Math.atan2(currVector.y, currVector.x)
                                    - Math.atan2(prevVector.y, prevVector.x)) * 57.29577951308232);
                            // The view is moved by the gap between the fingers' focus point and
                            // the listener's pivot.
                            double focusX = gesture.focusX;
                            double pivotX = listener.pivotX;
                            float deltaX = (float) (focusX - pivotX);
                            double focusY = gesture.focusY;
                            double pivotY = listener.pivotY;
                            float deltaY = (float) (focusY - pivotY);
                            float newPivotX = (float) pivotX;
                            float newPivotY = (float) pivotY;
                            // Changing only the pivot would shift a scaled or rotated view on
                            // screen. Mapping the local origin through the matrix before and after
                            // the change, then subtracting the difference from the translation,
                            // keeps the content in place.
                            if (!UiHelpers.INSTANCE.isFloatEqual(v.getPivotX(), newPivotX)
                                    || !UiHelpers.INSTANCE.isFloatEqual(v.getPivotY(), newPivotY)) {
                                float[] before = {0f, 0f};
                                v.getMatrix().mapPoints(before);
                                v.setPivotX(newPivotX);
                                v.setPivotY(newPivotY);
                                float[] after = {0f, 0f};
                                v.getMatrix().mapPoints(after);
                                float offsetX = (float) (after[0] - before[0]);
                                float offsetY = (float) (after[1] - before[1]);
                                v.setTranslationX(v.getTranslationX() - offsetX);
                                v.setTranslationY(v.getTranslationY() - offsetY);
                            }
                            translateView(v, deltaX, deltaY);
                            // At scale 8 with a factor of 1.5, 12 is capped to 10; the floor is
                            // 0.5.
                            float newScale = Math.max(0.5F, Math.min(10.0F, v.getScaleX() * scale));
                            v.setScaleX(newScale);
                            v.setScaleY(newScale);
                            // Keep the rotation within [-180, 180].
                            float rotation = v.getRotation() + angle;
                            // A view at 170 degrees turned 20 more reaches 190, which is stored as
                            // -170.
                            if (rotation > 180.0F) {
                                rotation -= 360.0F;
                            } else if (rotation < -180.0F) {
                                rotation += 360.0F;
                            }
                            v.setRotation(rotation);
                            // When the BeaconEntry's touch listener has allowTransform false, the
                            // stored previous event is replaced after each applied move, so the
                            // next frame is measured from this one.
                            if (!touchListener.allowTransform) {
                                gesture.prevEvent.recycle();
                                gesture.prevEvent = MotionEvent.obtain(event);
                            }
                        }
                        break;
                    }
                    case MotionEvent.ACTION_POINTER_DOWN: {
                        // A further pointer made contact: restart the transform with the newest pointer.
                        int oldActive0 = gesture.activeId0;
                        int oldActive1 = gesture.activeId1;
                        // The old ids are saved before reset and set again after it. The transform
                        // restarts with fresh measurements, keeping the more recent of the old
                        // pair as primary and pairing it with the newly landed pointer.
                        gesture.reset();
                        gesture.prevEvent = MotionEvent.obtain(event);
                        gesture.activeId0 = gesture.active0MostRecent ? oldActive0 : oldActive1;
                        gesture.activeId1 = event.getPointerId(event.getActionIndex());
                        gesture.active0MostRecent = false;
                        if (event.findPointerIndex(gesture.activeId0) < 0 || gesture.activeId0 == gesture.activeId1) {
                            gesture.activeId0 = event.getPointerId(
                                    TransformGestureDetector.findNewActiveIndex(gesture.activeId1, -1, event));
                        }
                        gesture.setContext(event);
                        gesture.inProgress = listener.onScaleBegin(gesture);
                        break;
                    }
                    case MotionEvent.ACTION_POINTER_UP: {
                        // A pointer has left contact; pick a replacement if more pointers remain.
                        boolean pointers_down = true;
                        // pointers_down stays true unless a replacement pointer is found or the
                        // lifting pointer is neither tracked one.
                        final int count = event.getPointerCount();
                        int aindex = event.getActionIndex();
                        int pointer_id = event.getPointerId(aindex);

                        // More than two pointers here means at least two stay down after this
                        // lift, so the transform can continue. The previous event and context are
                        // then refreshed from this event in every case of this branch.
                        if (count > 2) {
                            if (pointer_id == gesture.activeId0) {
                                // A negative index means no replacement exists, so pointers_down
                                // stays true and the transform ends below.
                                int newpointerindex = TransformGestureDetector.findNewActiveIndex(gesture.activeId1, aindex, event);
                                if (newpointerindex >= 0) {
                                    gesture.activeId0 = event.getPointerId(newpointerindex);
                                    gesture.active0MostRecent = true;
                                    gesture.prevEvent.recycle();
                                    gesture.prevEvent = MotionEvent.obtain(event);
                                    gesture.setContext(event);
                                    gesture.inProgress = listener.onScaleBegin(gesture);
                                    pointers_down = false;
                                }
                            } else if (pointer_id == gesture.activeId1) {
                                int newpointerindex = TransformGestureDetector.findNewActiveIndex(gesture.activeId0, aindex, event);
                                if (newpointerindex >= 0) {
                                    gesture.activeId1 = event.getPointerId(newpointerindex);
                                    gesture.active0MostRecent = false;
                                    gesture.prevEvent.recycle();
                                    gesture.prevEvent = MotionEvent.obtain(event);
                                    gesture.setContext(event);
                                    gesture.inProgress = listener.onScaleBegin(gesture);
                                    pointers_down = false;
                                }
                            } else {
                                pointers_down = false;
                            }
                            gesture.prevEvent.recycle();
                            gesture.prevEvent = MotionEvent.obtain(event);
                            gesture.setContext(event);
                        }

                        // No pointer left to pair with: end the transform.
                        if (pointers_down) {
                            // Need to reset primary/secondary pointers.

                            gesture.setContext(event);
                            // The tracked pointer that is not lifting survives. Its position
                            // becomes the focus, and after reset it is kept as the sole primary,
                            // so a later second finger pairs with it.
                            int id = gesture.activeId0;
                            if (pointer_id == id) {
                                id = gesture.activeId1;
                            }
                            final int primary_index = event.findPointerIndex(id);
                            gesture.focusX = event.getX(primary_index);
                            gesture.focusY = event.getY(primary_index);
                            gesture.reset();
                            gesture.activeId0 = id;
                            gesture.active0MostRecent = true;
                        }
                        break;
                    }
                }
            }
        }
        // The tap detector receives every event, including those that already moved or scaled the
        // view.
        this.gestureDetector.onTouchEvent(event);
        final int action = event.getAction();

        final int X = (int) event.getRawX();
        final int Y = (int) event.getRawY();
        final View view = dropTargetView;

        switch (action & event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // getX and getY are in the view's own coordinates. Because the view follows the
                // finger, the touch keeps coming back to this point, and moves apply only the
                // drift from it; for this reason ACTION_MOVE leaves it unchanged.
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                event.getRawX();
                event.getRawY();

                activePointerId = event.getPointerId(0);

                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                }

                // Raises the view above its siblings so it draws on top while dragged.
                v.bringToFront();

                if (event.getPointerCount() <= 1 && event.getRawX() > 0 && event.getRawY() > 0) {
                    updateNavigationIcon(v, event.getRawX(), event.getRawY(), true);
                }

                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // The pointer-index bits of the action give the lifting pointer. If it was the
                // drag pointer, the drag passes to index 1 when index 0 lifts and to index 0
                // otherwise, restarting from that pointer's position.
                int pointerIndex = ((action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent
                        .ACTION_POINTER_INDEX_SHIFT);
                int pointerId = event.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    lastTouchX = event.getX(newPointerIndex);
                    lastTouchY = event.getY(newPointerIndex);
                    activePointerId = event.getPointerId(newPointerIndex);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // findPointerIndex returns -1 once the drag pointer is absent from the event, and
                // the move is then ignored.
                final int pointerIndex = event.findPointerIndex(activePointerId);
                if (pointerIndex != -1) {
                    final double x = event.getX(pointerIndex);
                    final double y = event.getY(pointerIndex);
                    // The single-pointer drag is skipped while the two-pointer transform is moving
                    // the view.
                    if (!transformGesture.inProgress) {
                        translateView(v, x - lastTouchX, y - lastTouchY);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                boolean match = false;
                final int[] windowLocation = this.windowLocation;
                final Rect hitRect = this.hitRect;

                // A release inside the drop target's screen rectangle ends the check here.
                // Otherwise a release outside the source image animates the view home, and a
                // release inside it leaves the view where it was dropped.
                if (view != null) {
                    view.getDrawingRect(hitRect);
                    view.getLocationOnScreen(windowLocation);
                    hitRect.offset(windowLocation[0], windowLocation[1]);

                    match = hitRect.contains(X, Y);
                }

                if (!match) {
                    // Not dropped on the drop target: check for a hit on the source image
                    sourceImage.getDrawingRect(hitRect);
                    // getDrawingRect is in local coordinates, so it is shifted by the on-screen
                    // location before comparing it with the raw release point.
                    sourceImage.getLocationOnScreen(windowLocation);
                    hitRect.offset(windowLocation[0], windowLocation[1]);

                    // Did the drop happen over the image source? If not then fly back to source
                    if (!hitRect.contains(X, Y)) {
                        // Only the translation animates back; rotation and scale stay as they are.
                        v.animate().translationX(0).translationY(0);
                    }
                }
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
                // Uses the same guard as on touch down; for non-text views this hands the view to
                // the fragment's onViewDropped.
                if (event.getPointerCount() <= 1 && event.getRawX() > 0 && event.getRawY() > 0) {
                    updateNavigationIcon(v, event.getRawX(), event.getRawY(), false);
                }
                // Reports the release as a click, so click listeners and accessibility services
                // still see it.
                v.performClick();
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            }
        }
        // Returning true claims the whole touch sequence, so the later events of the gesture keep
        // arriving here.
        return true;
    }
}
