/*
 * Camera preview surface that shrinks itself to a set width-to-height ratio and turns touches into
 * camera actions. With two fingers down, the finger distance stored in previousSpan when the
 * second finger lands is compared on each move, and the zoom steps one level toward the pinch. A
 * single-finger release requests autofocus and performs a click. Both need a camera provider that
 * is a CameraHolder and a zoom listener that is a BaseActivity, whose control view is told the new
 * zoom ratio.
 */
package com.dormeren.smartms.lib.camera.ui.view;

import android.content.Context;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormeren.smartms.lib.camera.callback.listener.CameraProvider;
import com.dormeren.smartms.lib.camera.callback.listener.CameraZoomListener;
import com.dormeren.smartms.lib.camera.internal.manager.impl.CameraHolder;
import com.dormeren.smartms.lib.camera.logger.Logger;
import com.dormeren.smartms.lib.camera.ui.activity.BaseActivity;

import java.util.List;

public class AutoFitSurfaceView extends SurfaceView {

    /**
     * Must be a CameraHolder, because it is cast to that type to reach the camera.
     */
    public CameraProvider<Camera> cameraProvider;
    public CameraZoomListener zoomListener;
    /**
     * Either ratio value at zero disables fitting in onMeasure.
     */
    public int ratioWidth;
    public int ratioHeight;
    /**
     * Finger distance from the last pinch event; it is seeded on the second finger down and
     * updated on every move.
     */
    public float previousSpan = 0;

    public AutoFitSurfaceView(@NonNull Context context, @Nullable SurfaceHolder.Callback callback) {
        super(context);

        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        SurfaceHolder mHolder = getHolder();
        mHolder.addCallback(callback);
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * The measurement: Obtain the size of the preview frame, then work out the actual
     * size of the window which gives the most optimal on screen preview.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Resolve the size against the measure specs.
        int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);

        // The view keeps the ratio and fits inside the resolved box. Example with 4:3: a 1080 by
        // 1920 box gives 1080 < 2560, so height becomes 810; a 2000 by 900 box gives width 1200
        // and height 900.
        if (ratioWidth == 0 || ratioHeight == 0) {
            setMeasuredDimension(width, height);
        } else if (width < ( ((double) ratioWidth) / ratioHeight * height)) {
            setMeasuredDimension(width, (int) (((double) ratioHeight) / ratioWidth * width));
        } else {
            setMeasuredDimension((int) (((double) ratioWidth) / ratioHeight * height), height);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(@NonNull final MotionEvent event) {
        if (zoomListener == null) {
            return super.onTouchEvent(event);
        }
        if (cameraProvider == null) {
            return super.onTouchEvent(event);
        }

        final Camera camera = (Camera) ((CameraHolder) cameraProvider).getCamera();
        try {
            Camera.Parameters parameters = camera.getParameters();
            // Without zoom support every touch, taps included, gets default handling, so no
            // autofocus is requested either.
            if (!camera.getParameters().isZoomSupported()) {
                return super.onTouchEvent(event);
            }
            final int pointerAction = event.getActionMasked();
            if (event.getPointerCount() > 1) {
                switch (pointerAction) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // Seeding here makes the first move compare against the span at the moment
                        // the pinch began.
                        previousSpan = getPinchSpan(event);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        camera.cancelAutoFocus();
                        // The same parameters object read above is modified and written back
                        // there.
                        handlePinchZoom(event, parameters);
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        break;
                    case MotionEvent.ACTION_OUTSIDE:
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        break;
                }
            } else {
                // Single touch event
                if (pointerAction == MotionEvent.ACTION_UP) {
                    if (cameraProvider != null) {
                        List<String> supportedFocusModes = parameters.getSupportedFocusModes();
                        // Autofocus is only requested when the camera lists the auto focus mode;
                        // the callback gets this view.
                        if (supportedFocusModes != null && supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                            ((Camera) ((CameraHolder) cameraProvider).getCamera()).autoFocus(new AutoFocusListener(AutoFitSurfaceView.this));
                        }
                    }
                    performClick();
                }
            }
        } catch (RuntimeException runtimeException) {
            Logger.error("AutoFitSurfaceView", "An error occurred while getting parameters of camera : " + runtimeException.getMessage());
        }

        // Returning true keeps the later events of the gesture coming to this view.
        return true;
    }

    /**
     * Determine the space between the first two fingers
     */
    public final float getPinchSpan(MotionEvent event) {
        // Straight-line distance between pointers 0 and 1, for example 500 for points (0,0) and
        // (300,400).
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);

        return (float) Math.sqrt((double) y * y + (double) x * x);
    }

    public float getZoomRatio(@Nullable List<Integer> zoomRatios, int amount) {
        if (zoomRatios == null) {
            return 1;
        }
        // List entries are divided by 100, so 250 becomes 2.5; a null list yields 1, and amount
        // must be a valid index into the list.
        return (float) (zoomRatios.get(amount) / 100.0);
    }

    public final void handlePinchZoom(MotionEvent event, Camera.Parameters parameters) {
        if (cameraProvider == null) {
            return;
        }

        int maxZoom = parameters.getMaxZoom();
        int currentZoom = parameters.getZoom();
        float newSpan = getPinchSpan(event);
        // Each move event changes the zoom by at most one level, whatever the size of the span
        // change, kept within 0 and maxZoom; equal spans leave it as is.
        if (newSpan > previousSpan) {
            //Zoom in
            if (currentZoom < maxZoom) {
                currentZoom++;
            }
        } else if (newSpan < previousSpan) {
            //Zoom out
            if (currentZoom > 0) {
                currentZoom--;
            }
        }

        //update with new values
        previousSpan = newSpan;
        parameters.setZoom(currentZoom);
        // Ratios come from a fresh read of the camera's parameters before the new zoom is applied.
        List<Integer> zooms = ((Camera) ((CameraHolder) cameraProvider).getCamera()).getParameters().getZoomRatios();
        ((Camera) ((CameraHolder) cameraProvider).getCamera()).setParameters(parameters);
        // Update the zoom display
        if (zoomListener != null) {
            // The first ratio is the one at maxZoom, so setZoom receives the maximum and the
            // current ratio, for example 4.0 and 2.0.
            float oldZoomRatio = getZoomRatio(zooms, maxZoom);
            float newZoomRatio = getZoomRatio(zooms, currentZoom);
            ((BaseActivity) zoomListener).cameraControlView.setZoom(oldZoomRatio, newZoomRatio);
        }
    }


    public void setAspectRatio(int width, int height) {
        // Zero is allowed and turns fitting off; every accepted call requests a new layout.
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        ratioWidth = width;
        ratioHeight = height;
        requestLayout();
    }

    public void setCameraCallback(@Nullable CameraProvider<Camera> cameraProvider) {
        this.cameraProvider = cameraProvider;
    }

    public void setCameraZoomCallback(@Nullable CameraZoomListener listener) {
        this.zoomListener = listener;
    }
}
