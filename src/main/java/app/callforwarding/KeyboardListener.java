/*
 * Registers a KeyboardLayoutListener on the activity's decor view, so keyboard show and hide reach
 * whatever callback is assigned to listener. If the window or decor view is missing, nothing is
 * registered and no events are reported.
 */
package app.callforwarding;

import android.app.Activity;
import android.util.Pair;
import android.view.View;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

public final class KeyboardListener {
    /**
     * Null until a caller assigns it; events raised before then are dropped.
     */
    public KeyboardVisibilityCallback listener;

    public KeyboardListener(Activity activity) {
        if (activity.getWindow() == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("KeyboardListener", "KeyboardListener"), "MY_BUSINESS", "activity window is null");
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        if (decorView == null) {
            STWLoggerHelper.LOGGER.d(Pair.create("KeyboardListener", "KeyboardListener"), "MY_BUSINESS", "DecoreView is null");
        } else {
            decorView.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardLayoutListener(this, decorView, activity));
        }
    }
}
