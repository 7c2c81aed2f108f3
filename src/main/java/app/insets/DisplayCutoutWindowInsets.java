/*
 * Adds display cutout support on top of WindowInsetsImpl. It reads the cutout from the wrapped
 * platform WindowInsets, and consuming the cutout returns a new wrapper with a null consumer
 * instead of changing this one.
 */
package app.insets;

import android.view.DisplayCutout;
import android.view.WindowInsets;

import java.util.Objects;

public class DisplayCutoutWindowInsets extends WindowInsetsImpl {
    public DisplayCutoutWindowInsets(WindowInsetsCompat consumer, WindowInsets windowInsets) {
        super(consumer, windowInsets);
    }

    @Override
    public WindowInsetsCompat consumeDisplayCutout() {
        return WindowInsetsCompat.wrap(null, this.windowInsets.consumeDisplayCutout());
    }

    @Override
    public DisplayCutoutCompat getDisplayCutout() {
        DisplayCutout cutout = this.windowInsets.getDisplayCutout();
        // A missing cutout yields null rather than an empty DisplayCutoutCompat, so callers must
        // null-check.
        return cutout == null ? null : new DisplayCutoutCompat(cutout);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof DisplayCutoutWindowInsets)) {
            return false;
        } else {
            DisplayCutoutWindowInsets other = (DisplayCutoutWindowInsets)obj;
            return Objects.equals(this.windowInsets, other.windowInsets) && Objects.equals(this.displayCutout, other.displayCutout);
        }
    }

    @Override
    public int hashCode() {
        // Hashes only the wrapped platform insets; equals requires those to match, so objects that
        // are equal also hash alike.
        return this.windowInsets.hashCode();
    }
}
