/*
 * Final inset wrapper that answers type-mask queries by converting the mask to platform inset
 * types and reading the wrapped platform WindowInsets; it also provides one shared instance that
 * is already consumed.
 */
package app.insets;

import androidx.core.graphics.Insets;

import android.view.View;
import android.view.WindowInsets;

public final class ConsumedWindowInsets extends GestureInsetsWindowInsets {
    public static final WindowInsetsCompat CONSUMED;

    public ConsumedWindowInsets(WindowInsetsCompat consumer, WindowInsets windowInsets) {
        super(consumer, windowInsets);
    }

    @Override
    public Insets getInsets(int typeMask) {
        // Converts the mask with InsetsTypeCompat, queries the platform insets, then wraps the
        // result as androidx Insets.
        return Insets.fromPlatform(windowInsets.getInsets(InsetsTypeCompat.toPlatformType(typeMask)));
    }

    @Override
    public boolean isVisible(int typeMask) {
        return windowInsets.isVisible(InsetsTypeCompat.toPlatformType(typeMask));
    }

    @Override
    public final void onViewAttached(View view) {
    }

    static {
        // Built once with a null consumer around the platform's consumed insets, so every user of
        // CONSUMED shares this one object.
        CONSUMED = WindowInsetsCompat.wrap(null, WindowInsets.CONSUMED);
    }
}
