package app.insets;

import app.graphics.Insets2;

import android.view.WindowInsets;

public class GestureInsetsWindowInsets extends DisplayCutoutWindowInsets {
    public Insets2 systemGestureInsets = null;

    public Insets2 mandatoryGestureInsets = null;

    public Insets2 tappableElementInsets = null;

    public GestureInsetsWindowInsets(WindowInsetsCompat consumer, WindowInsets windowInsets) {
        super(consumer, windowInsets);
    }


    @Override
    public Insets2 getSystemGestureInsets() {
        // Each gesture or tappable value is converted once and cached. The platform insets are not
        // read again afterwards.
        if (systemGestureInsets == null) {
            systemGestureInsets = Insets2.fromPlatform(windowInsets.getSystemGestureInsets());
        }
        return systemGestureInsets;
    }


    @Override
    public Insets2 getMandatorySystemGestureInsets() {
        if (mandatoryGestureInsets == null) {
            mandatoryGestureInsets = Insets2.fromPlatform(windowInsets.getMandatorySystemGestureInsets());
        }
        return mandatoryGestureInsets;
    }


    @Override
    public Insets2 getTappableElementInsets() {
        if (tappableElementInsets == null) {
            tappableElementInsets = Insets2.fromPlatform(windowInsets.getTappableElementInsets());
        }
        return tappableElementInsets;
    }


    @Override
    public WindowInsetsCompat insetBy(int left, int top, int right, int bottom) {
        // Returns a new wrapper around the platform's inset result. This object is unchanged.
        return WindowInsetsCompat.wrap(null, windowInsets.inset(left, top, right, bottom));
    }

    /**
     * Stable insets cannot be overridden here, so getStableInsets keeps deriving them from the
     * platform.
     */
    @Override
    public void setStableInsets(Insets2 stableInsets) {
        // Intentional no-op.
    }
}
