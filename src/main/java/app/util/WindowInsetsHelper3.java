/*
 * Holds static wrappers that set insets on a WindowInsets.Builder and build WindowInsetsAnimation
 * objects and their bounds, passing every argument straight through.
 */
package app.util;

import android.graphics.Insets;
import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;
import android.view.animation.Interpolator;

public abstract class WindowInsetsHelper3 {
    /**
     * Has no body, so calling it has no effect.
     */
    public static void noOp() {
    }

    public static void setBuilderInsets(WindowInsets.Builder builder, int typeMask, Insets insets) {
        // typeMask is a WindowInsets.Type bit mask, so one call can set the same Insets for
        // several inset types.
        builder.setInsets(typeMask, insets);
    }

    public static WindowInsetsAnimation newInsetsAnimation(int typeMask, Interpolator interpolator, long durationMillis) {
        // durationMillis is in milliseconds; the interpolator shapes the progress over that time.
        return new WindowInsetsAnimation(typeMask, interpolator, durationMillis);
    }

    public static WindowInsetsAnimation.Bounds newInsetsBounds(Insets lowerBound, Insets upperBound) {
        // The lower and upper bounds are the inset limits that the animation moves between.
        return new WindowInsetsAnimation.Bounds(lowerBound, upperBound);
    }
}
