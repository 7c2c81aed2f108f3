/*
 * Touch listener that drags a FloatingCameraPreview with the finger, after first passing every
 * event to the preview's double-tap detector. The mode depends on whether the preview has a root
 * view. Without one, the whole overlay window moves by rewriting its WindowManager layout params.
 * With one, the root view is repositioned by setX and setY. A down event stores the start position
 * and raw touch point in the four start fields, which later move events read.
 */
package videostreaming2;

import android.view.MotionEvent;
import android.view.View;

import com.dormeren.smartms.ui.view.videostreaming.FloatingCameraPreview;

public final class FloatingPreviewDragListener implements View.OnTouchListener {
    /**
     * The start fields are meaningful only after an ACTION_DOWN has been seen; a move before that
     * uses stale or zero values.
     */
    public int startWindowX;
    public int startWindowY;
    public float startRawX;
    public float startRawY;
    public final FloatingCameraPreview preview;

    public FloatingPreviewDragListener(FloatingCameraPreview preview) {
        this.preview = preview;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        FloatingCameraPreview floatingCameraPreview = this.preview;
        floatingCameraPreview.getDoubleTapGestureDetector().onTouchEvent(event);
        if (floatingCameraPreview.getmRootView() == null) {
            int action = event.getAction();
            if (action == 0) {
                this.startWindowX = floatingCameraPreview.getWindowParams().x;
                this.startWindowY = floatingCameraPreview.getWindowParams().y;
                this.startRawX = event.getRawX();
                this.startRawY = event.getRawY();
                return true;
            } else if (action != 1) {
                if (action != 2) {
                    return false;
                }
                // The new position is the start plus the raw finger delta, cast to int, which
                // truncates toward zero. For example, a window at x 40 touched at raw 100 and
                // moved to raw 130.7 gives 40 + 30 = 70.
                floatingCameraPreview.getWindowParams().x = this.startWindowX + (int) (event.getRawX() - this.startRawX);
                floatingCameraPreview.getWindowParams().y = this.startWindowY + (int) (event.getRawY() - this.startRawY);
                floatingCameraPreview.getWindowManager().updateViewLayout(floatingCameraPreview, floatingCameraPreview.getWindowParams());
                return true;
            } else {
                return true;
            }
        } else {
            int action2 = event.getAction();
            if (action2 == 0) {
                this.startWindowX = (int) floatingCameraPreview.getmRootView().getX();
                this.startWindowY = (int) floatingCameraPreview.getmRootView().getY();
                this.startRawX = event.getRawX();
                this.startRawY = event.getRawY();
                return true;
            } else if (action2 == 1) {
                // Only in root-view mode does lifting the finger call performClick; in window mode
                // ACTION_UP is consumed with no click.
                floatingCameraPreview.performClick();
                return true;
            } else if (action2 != 2) {
                return false;
            } else {
                floatingCameraPreview.getmRootView().setX((event.getRawX() - this.startRawX) + ((float) this.startWindowX));
                floatingCameraPreview.getmRootView().setY((event.getRawY() - this.startRawY) + ((float) this.startWindowY));
                return true;
            }
        }
    }
}
