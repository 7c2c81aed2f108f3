package app.util;

import android.content.Context;
import android.graphics.Insets;
import android.os.Build;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;


public abstract class WindowInsetsHelper {

    /**
     * Subtracts the total height of system bars from the given {@code size} value.
     *
     * @param size value to reduce
     * @param windowManager used to get the current window insets
     * @return the reduced value on API 35 and above, {@code size} otherwise
     */
    public static int subtractSystemBars(int size, WindowManager windowManager) {
        // Below API 35 the value is returned unchanged.
        if (Build.VERSION.SDK_INT >= 35) {
            WindowMetrics windowMetrics = windowManager.getCurrentWindowMetrics();
            WindowInsets windowInsets = windowMetrics.getWindowInsets();
            int typesOnDisplay = WindowInsets.Type.systemBars();
            Insets insets = windowInsets.getInsets(typesOnDisplay);
            size = size - insets.top - insets.bottom;
        }

        return size;
    }

    public static androidx.core.graphics.Insets getSystemBarInsets(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // On API 30 and above, the current window insets are used, and the left and right values
        // are forced to 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics = windowManager.getCurrentWindowMetrics();
            WindowInsets windowInsets = windowMetrics.getWindowInsets();
            int typesOnDisplay = WindowInsets.Type.systemBars();
            Insets insets = windowInsets.getInsets(typesOnDisplay);
            return androidx.core.graphics.Insets.of(0, insets.top, 0, insets.bottom);
        }

        // Before API 30, only the status bar height resource is read, so the bottom inset is
        // always 0. androidx.core.graphics.Insets.NONE is returned when that resource is missing.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            int statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
            return androidx.core.graphics.Insets.of(0, statusBarHeight, 0, 0);
        }
        return androidx.core.graphics.Insets.NONE;
    }
}
