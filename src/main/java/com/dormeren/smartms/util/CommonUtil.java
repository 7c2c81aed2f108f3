package com.dormeren.smartms.util;

/**
 * Shared definitions of the app's screens, and the camera check of the video calls.
 */
public final class CommonUtil {

    private CommonUtil() {
    }

    /**
     * Whether another app holds the camera: opening it fails while it is in use. The camera is
     * released at once when it could be opened.
     */
    @SuppressWarnings("deprecation")
    public static boolean isCameraInUse() {
        android.hardware.Camera camera = null;
        try {
            camera = android.hardware.Camera.open();
        } catch (RuntimeException e) {
            return true;
        } finally {
            if (camera != null) {
                camera.release();
            }
        }
        return false;
    }

    /** How the change to another activity is animated. */
    public enum TransitionAnimationEnum {
        NO_TRANSITION,
        LEFT_TO_RIGHT,
        RIGHT_TO_LEFT
    }
}
