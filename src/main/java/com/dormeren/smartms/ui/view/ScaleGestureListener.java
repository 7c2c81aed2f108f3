/*
 * Pinch listener shared by three kinds of view, chosen by mode. Mode 0 zooms a TouchImageView
 * around the gesture focus. Mode 1 reshapes a CropOverlayView's crop window to the finger span
 * around the focus. Any other mode casts the target to PreviewView and does nothing more. In mode
 * 0 the begin and end callbacks move the view's TouchState between ZOOM and NONE. When the pinch
 * ends past the view's max or min scale, an animation takes it back to that limit around the view
 * centre.
 */
package com.dormeren.smartms.ui.view;

import android.graphics.RectF;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.camera.view.PreviewView;

import com.dormeren.smartms.ui.view.cropImage.CropOverlayView;

public final class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    /**
     * Every callback switches on this value. The target must have the matching type, or the casts
     * throw ClassCastException.
     */
    public final int mode;
    public final View target;

    public ScaleGestureListener(int mode, View target) {
        this.mode = mode;
        this.target = target;
    }


    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        switch (mode) {
            case 0: {
                // The factor is relative to the previous scale event, so 1.1 enlarges by ten
                // percent for that step.
                double deltaScale = detector.getScaleFactor();

                // Scale by factor
                TouchImageView view = (TouchImageView) target;
                view.scaleImage(deltaScale, detector.getFocusX(), detector.getFocusY(), true);
                return true;
            }
            case 1: {
                CropOverlayView mView = (CropOverlayView) target;
                RectF rect = mView.getCropWindowRect();

                double x = detector.getFocusX();
                double y = detector.getFocusY();
                // Half spans centre the new rectangle on the focus, with the full finger span as
                // its size. For example, focus (200,300) with spans 100 and 60 gives left 150, top
                // 270, right 250, bottom 330.
                double spanY = detector.getCurrentSpanY() / 2.0F;
                double spanX =
                        detector.getCurrentSpanX() / 2.0F;
                double left = x - spanX;
                double top = y - spanY;
                double right = x + spanX;
                double bottom = y + spanY;

                // The crop window changes only when the rectangle fits entirely inside the
                // handler's bounds. Otherwise the event is still consumed but has no effect.
                if ((left < right) && (top <= bottom) && (left >= 0) &&
                        (right <= mView.getCropWindowHandler().getBoundsWidth()) &&
                        (top >= 0) && (bottom <= mView.getCropWindowHandler().getBoundsHeight())) {
                    rect.set((float) left, (float) top, (float) right, (float) bottom);
                    // The handler's edges are updated with the same rectangle so both stay in
                    // step, and then the overlay is redrawn.
                    mView.getCropWindowHandler().edges.set(rect);
                    mView.invalidate();
                }
                return true;
            }
            default: {
                PreviewView view = (PreviewView) target;
                // Calling getClass makes a null target fail here with NullPointerException.
                // Nothing else happens for a preview.
                view.getClass();
                return true;
            }
        }
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        switch (mode) {
            case 0: {
                TouchImageView view = (TouchImageView) target;
                view.setState(TouchState.ZOOM);
                return true;
            }
            default:
                // Other modes keep the default result, which accepts the gesture.
                return super.onScaleBegin(detector);
        }
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        switch (mode) {
            case 0: {

                super.onScaleEnd(detector);
                TouchImageView view = (TouchImageView) target;
                view.setState(TouchState.NONE);
                boolean animateToZoomBoundary = false;
                // Example: with a max of 3.0, a pinch ending at 3.4 sets targetZoom to 3.0 and
                // animates back. A pinch ending at 2.5 needs no change.
                double targetZoom = view.getNormalizedScale();

                // If we're zoomed in past the max zoom or out past the min zoom,
                // we need
                // to make some post-scaling adjustments to the matrix.
                if (view.getNormalizedScale() > view.getMaxScale()) {
                    // Setup the zoom-out to the max.
                    animateToZoomBoundary = true;
                    targetZoom = view.getMaxScale();
                } else if (view.getNormalizedScale() < view.getMinScale()) {
                    // Setup the zoom-in to the min.
                    animateToZoomBoundary = true;
                    targetZoom = view.getMinScale();
                }


                if (animateToZoomBoundary) {
                    // TemplateListFragment is passed as a Runnable. It gets the view, the target
                    // zoom and the view centre as focus, and postOnAnimation runs it on the next
                    // animation frame.
                    TemplateListFragment boomWorker = new TemplateListFragment(
                            (TouchImageView) target, targetZoom, (double) view.getViewWidth() / 2, (double) view.getViewHeight() / 2,
                            true);
                    view.postOnAnimation(boomWorker);
                }

            }

            // Without this break, mode 0 would fall through and call the superclass onScaleEnd a
            // second time.
            break;
            default: {
                super.onScaleEnd(detector);
            }
        }
    }
}
