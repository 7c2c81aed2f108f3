/*
 * Reports orientation in 90-degree steps to a required Callback, and needs the application context
 * from Configuration at construction. On one device model the constructor sends a fixed display
 * orientation once and registers nothing. Otherwise it enables an OrientationEventListener, and
 * each sensor reading gives the callback the rounded device angle and then the display orientation
 * read at that moment. stop disables that listener if one exists. When orientation cannot be
 * detected, the constructor throws.
 */
package com.dormeren.smartms.voip.video;

import android.content.Context;
import android.hardware.SensorManager;
import android.provider.Settings;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;

import com.dormeren.smartms.voip.Configuration;
import com.dormeren.smartms.voip.Log;
import com.dormeren.smartms.voip.Utils;

public class OrientationListener {
    private final Callback mCallback;
    /**
     * Stays null on the fixed-orientation path, which is why stop checks it.
     */
    private OrientationEventListener mOrientationEventListener = null;

    public OrientationListener(Callback callback) throws IllegalStateException, IllegalArgumentException {
        final Context context = Configuration.getApplicationContext();
        if (context == null)
            throw new IllegalStateException("Cannot start orientation listener, application context is not set");
        if (callback == null) {
            throw new IllegalArgumentException("Cannot create an Orientation listener without callback");
        }
        mCallback = callback;
        // The TELO M5 gets a fixed display orientation instead of orientation events
        if (Utils.isTeloM5()) {
            // On this path only the display callback fires, once, with 180, and no device
            // orientation is ever reported.
            callback.onUpdatedDisplayOrientation(180);
        } else {
            mOrientationEventListener = new OrientationEventListener(context,
                    SensorManager.SENSOR_DELAY_NORMAL) {

                @Override
                public void onOrientationChanged(int orientation) {
                    final int deviceOrientation = orientationRoundedTo90(orientation);
                    mCallback.onUpdatedDeviceOrientation(deviceOrientation);
                    // The display orientation is read again on every sensor event rather than
                    // cached.
                    final int displayOrientation = getDisplayOrientation(context);
                    mCallback.onUpdatedDisplayOrientation(displayOrientation);
                }
            };

            // If the sensor cannot detect orientation, the listener is never enabled and the
            // constructor throws, so no instance exists to stop.
            if (mOrientationEventListener.canDetectOrientation()) {
                mOrientationEventListener.enable();
                Log.dbg("OrientationEventListener is now enabled");
            } else {
                throw new IllegalStateException("Cannot start orientation listener, application context is not set");
            }
        }
    }

    /**
     * Buckets are half-open around each right angle: 44 gives 0, 45 gives 90, 224 gives 180, 315
     * gives 270 and 316 gives 0. The platform's unknown value of -1 also falls below 45 and
     * becomes 0.
     */
    public static int orientationRoundedTo90(final int orientation) {
        if (orientation < 45 || orientation > 315) {
            // 0 ~ 44 & 316 ~ 359
            return 0;
        } else if (orientation < 135) {
            // 45 ~ 134
            return 90;
        } else if (orientation < 225) {
            // 135 ~ 224
            return 180;
        } else {
            // 225 ~ 315
            return 270;
        }
    }

    public static int getDisplayOrientation(Context context) {
        final Display display = Utils.getDefaultDisplay(context);
        if (display == null) {
            return 0;
        }
        // Returns the rotation in the opposite direction, 360 minus the rotation modulo 360.
        // ROTATION_90 gives 270 and ROTATION_270 gives 90. A null display gives 0.
        switch (display.getRotation()) {
            case Surface.ROTATION_90:
                return 270;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 90;
            case Surface.ROTATION_0:
            default:
                return 0;
        }
    }

    private static boolean isOrientationEnabled() {
        final Context context = Configuration.getApplicationContext();
        if (context == null) {
            return false;
        }

        // True only when the auto-rotate setting equals 1. A missing setting defaults to 0 and
        // gives false, as does a missing context.
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    public void stop() {
        if (mOrientationEventListener != null) {
            mOrientationEventListener.disable();
        }
    }

    /**
     * Both methods default to no-ops, so a caller overrides only the events it needs.
     */
    public interface Callback {
        default void onUpdatedDeviceOrientation(final int orientation) {
        };

        default void onUpdatedDisplayOrientation(final int orientation) {
        };
    }
}
