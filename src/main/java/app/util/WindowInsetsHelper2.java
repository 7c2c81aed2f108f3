/*
 * Thin static wrappers that each forward their arguments to one Android platform call:
 * WindowInsets.Builder construction and setters, accessibility timeouts, codec performance points,
 * typed foreground services and intent identifiers. None checks the API level, so each needs a
 * device whose platform provides the call it wraps.
 */
package app.util;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.graphics.Insets;
import android.media.MediaCodecInfo;
import android.view.WindowInsets;
import android.view.accessibility.AccessibilityManager;

public abstract class WindowInsetsHelper2 {
    public static void setMandatoryGestureInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setMandatorySystemGestureInsets(insets);
    }

    public static void setTappableInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setTappableElementInsets(insets);
    }

    public static int getRecommendedTimeout(AccessibilityManager manager, int i) {
        // The platform scales the original timeout i, in milliseconds, to the user's accessibility
        // preferences; the content flags are fixed at 4.
        return manager.getRecommendedTimeoutMillis(i, 4);
    }

    public static MediaCodecInfo.VideoCapabilities.PerformancePoint createPerformancePoint(int i, int i2, int i3) {
        return new MediaCodecInfo.VideoCapabilities.PerformancePoint(i, i2, i3);
    }

    public static WindowInsets.Builder newBuilder() {
        return new WindowInsets.Builder();
    }

    public static WindowInsets.Builder newBuilderFrom(WindowInsets insets) {
        return new WindowInsets.Builder(insets);
    }

    public static void doNothing() {
    }

    public static void startForegroundWithType(int id, Notification notification, Service service) {
        // The third argument is a fixed foreground service type bitmask; the service must declare
        // that type in its manifest, or the platform throws.
        service.startForeground(id, notification, 128);
    }

    public static void setIntentIdentifier(Intent intent, String identifier) {
        intent.setIdentifier(identifier);
    }

    public static void setSystemWindowInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setSystemWindowInsets(insets);
    }

    public static void setStableInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setStableInsets(insets);
    }

    public static void setSystemGestureInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setSystemGestureInsets(insets);
    }
}
