/*
 * Class initialisation sets defaultState to 0, reads DefaultInterpolator.INSTANCE and creates a
 * main-looper Handler that dispatches to MessageCallback.
 */
package app.ui2;

import i8.DefaultInterpolator;

import android.os.Handler;
import android.os.Looper;
import android.view.animation.LinearInterpolator;

public abstract class MainHandlerHolder {
    public static final int defaultState;

    static {
        defaultState = 0;
        LinearInterpolator linearInterpolator = DefaultInterpolator.INSTANCE;
        new Handler(Looper.getMainLooper(), new MessageCallback());
    }
}
