/*
 * Guarded runnable that moves an activity window's status bar color from its current value to
 * targetColor through an ARGB ValueAnimator, so the color is interpolated per channel instead of
 * as one integer. Exceptions are passed to the JS exception handler given to the constructor.
 */
package app.dispatch6;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.Window;

import com.facebook.react.bridge.GuardedRunnable;
import com.facebook.react.bridge.JSExceptionHandler;

public final class StatusBarColorRunnable extends GuardedRunnable {
    public final boolean animated;
    public final Activity activity;
    public final Integer targetColor;

    public StatusBarColorRunnable(Activity activity, Integer num, boolean z, JSExceptionHandler jSExceptionHandler) {
        super(jSExceptionHandler);
        this.activity = activity;
        this.targetColor = num;
        this.animated = z;
    }

    @Override // com.facebook.react.bridge.GuardedRunnable
    public final void runGuarded() {
        Activity activity = this.activity;
        Window window = activity.getWindow();
        Object[] objArr = new Object[2];
        objArr[0] = Integer.valueOf(window.getStatusBarColor());
        objArr[1] = this.targetColor;
        ValueAnimator ofObject = ValueAnimator.ofObject(new ArgbEvaluator(), objArr);
        // Each animation step writes the interpolated color straight to the window.
        ofObject.addUpdateListener(animation -> window.setStatusBarColor((Integer) animation.getAnimatedValue()));
        // Animated changes run for 300 ms starting at once; otherwise the change is instant but
        // waits 300 ms before applying.
        if (this.animated) {
            ofObject.setDuration(300L).setStartDelay(0L);
        } else {
            ofObject.setDuration(0L).setStartDelay(300L);
        }
        ofObject.start();
    }
}
