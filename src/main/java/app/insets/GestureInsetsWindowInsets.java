/*
 * Extends the cutout wrapper with system gesture, mandatory gesture and tappable element insets.
 * Each value is converted from the platform on first request and kept in a field for later calls;
 * insetting returns a separate wrapper.
 */
package app.insets;

import androidx.core.graphics.Insets;

import android.view.WindowInsets;

public class GestureInsetsWindowInsets extends DisplayCutoutWindowInsets {
    /**
     * Null means the value has not been read yet; the matching getter fills it on first use and
     * then returns the same object.
     */
    public Insets systemGestureInsets = null;

    public Insets mandatoryGestureInsets = null;

    public Insets tappableElementInsets = null;

    public GestureInsetsWindowInsets(WindowInsetsCompat consumer, WindowInsets windowInsets) {
        super(consumer, windowInsets);
    }


    @Override
    public Insets getSystemGestureInsets() {
        if (systemGestureInsets == null) {
            systemGestureInsets = Insets.fromPlatform(windowInsets.getSystemGestureInsets());
        }
        return systemGestureInsets;
    }


    @Override
    public Insets getMandatorySystemGestureInsets() {
        if (mandatoryGestureInsets == null) {
            mandatoryGestureInsets = Insets.fromPlatform(windowInsets.getMandatorySystemGestureInsets());
        }
        return mandatoryGestureInsets;
    }


    @Override
    public Insets getTappableElementInsets() {
        if (tappableElementInsets == null) {
            tappableElementInsets = Insets.fromPlatform(windowInsets.getTappableElementInsets());
        }
        return tappableElementInsets;
    }


    @Override
    public WindowInsetsCompat insetBy(int left, int top, int right, int bottom) {
        // Builds a new wrapper with a null consumer around the platform's inset result, leaving
        // this object and its cached fields as they were.
        return WindowInsetsCompat.wrap(null, windowInsets.inset(left, top, right, bottom));
    }

    /**
     * Overriding the parent's cache setter means stable insets here come only from the platform
     * values that getStableInsets reads on first call.
     */
    @Override
    public void setStableInsets(Insets stableInsets) {
        // Intentional no-op.
    }
}
