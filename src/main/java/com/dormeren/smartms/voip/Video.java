package com.dormeren.smartms.voip;

import android.view.SurfaceView;

import com.dormeren.smartms.voip.video.Display;

/**
 * Handle Video stuff.
 */
public class Video {
    /**
     * Read from native code during class initialization, so the native library must already be
     * loaded when Video is first touched.
     */
    public static final int CAMERA_ID_NONE = nativeGetVideoCameraIdNone();
    public static final int CAMERA_ID_UVC = nativeGetVideoCameraIdUvc();
    public static final int CAMERA_ID_SCREEN = nativeGetVideoCameraIdScreen();
    public static final int CAMERA_ID_FEED = nativeGetVideoCameraIdFeed();

    // Make it non instantiable class
    private Video() {
        throw new IllegalStateException("Utility class");
    }

    private static native int nativeGetVideoCameraIdNone();

    private static native int nativeGetVideoCameraIdUvc();

    private static native int nativeGetVideoCameraIdScreen();

    private static native int nativeGetVideoCameraIdFeed();

    /*
     * Display creation
     */
    /**
     * Create a new Display suited for the job.
     * @param surfaceView SurfaceView object where video should be presented
     */
    public static Display newDisplay(SurfaceView surfaceView) {
        // The display is initialized before it is returned, so callers receive it ready to use.
        Display display = new Display(surfaceView);
        display.init();
        return display;
    }
}
