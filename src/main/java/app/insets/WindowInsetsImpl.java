/*
 * Wraps platform WindowInsets for stable and system-window queries. Each consume call returns a
 * new wrapper with a null consumer, and stable insets are cached in cachedStableInsets, which
 * setStableInsets may replace.
 */
package app.insets;

import androidx.core.graphics.Insets;

import android.view.WindowInsets;

public class WindowInsetsImpl extends WindowInsetsBase {
    public Insets cachedStableInsets;

    public WindowInsetsImpl(WindowInsetsCompat consumer, WindowInsets windowInsets) {
        super(consumer, windowInsets);
        cachedStableInsets = null;
    }

    @Override
    public WindowInsetsCompat consumeStableInsets() {
        return WindowInsetsCompat.wrap(null, this.windowInsets.consumeStableInsets());
    }

    @Override
    public WindowInsetsCompat consumeSystemWindowInsets() {
        return WindowInsetsCompat.wrap(null, this.windowInsets.consumeSystemWindowInsets());
    }

    @Override
    public final Insets getStableInsets() {
        if (cachedStableInsets == null) {
            // Built from the four stable inset edges on the first call. Later calls return the
            // cached object until setStableInsets replaces it, and setting null makes the next
            // call read the platform again.
            cachedStableInsets = Insets.of(this.windowInsets.getStableInsetLeft(), this.windowInsets.getStableInsetTop(), this.windowInsets.getStableInsetRight(), this.windowInsets.getStableInsetBottom());
        }
        return cachedStableInsets;
    }

    @Override
    public boolean isConsumed() {
        return this.windowInsets.isConsumed();
    }

    @Override
    public void setStableInsets(Insets left) {
        cachedStableInsets = left;
    }
}
