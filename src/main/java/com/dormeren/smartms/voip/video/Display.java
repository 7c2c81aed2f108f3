package com.dormeren.smartms.voip.video;

import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Java side of a native video display: the call video is drawn into the surface of the
 * SurfaceView it is bound to, while that surface exists.
 */
public class Display implements SurfaceHolder.Callback {
    private final SurfaceView mSurfaceView;
    private volatile Surface mSurface = null;

    public Display(SurfaceView surfaceView) {
        mSurfaceView = surfaceView;
    }

    /** Follows the view's surface: it is handed out only between its creation and destruction. */
    public void init() {
        SurfaceHolder holder = mSurfaceView.getHolder();
        holder.addCallback(this);
        Surface surface = holder.getSurface();
        if (surface != null && surface.isValid()) {
            mSurface = surface;
        }
    }

    public SurfaceView getSurfaceView() {
        return mSurfaceView;
    }

    /** The surface to draw into, or null while the view has none. */
    public Surface getSurface() {
        return mSurface;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurface = holder.getSurface();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        mSurface = holder.getSurface();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurface = null;
    }
}
