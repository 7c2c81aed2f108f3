package app.resources;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * Resolves a color resource to its ARGB value with the context's theme applied.
 */
public final class ColorResolver {

    private ColorResolver() {
    }

    public static int getColor(Context context, int resId) {
        return ContextCompat.getColor(context, resId);
    }

    public static int resolveColor(Context context, int resId) {
        return getColor(context, resId);
    }
}
