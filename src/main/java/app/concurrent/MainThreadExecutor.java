package app.concurrent;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread.
 */
public final class MainThreadExecutor {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private MainThreadExecutor() {
    }

    /** Queues the runnable on the main thread, even when called from it. */
    public static void post(Runnable runnable) {
        HANDLER.post(runnable);
    }
}
