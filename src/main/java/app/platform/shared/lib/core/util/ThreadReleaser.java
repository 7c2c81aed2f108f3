package app.platform.shared.lib.core.util;

import android.os.HandlerThread;

/**
 * Ends the handler thread a proxy file descriptor was served on, once the descriptor is released
 * (STWContentProvider starts one thread per descriptor).
 */
public final class ThreadReleaser implements Runnable {

    private final HandlerThread thread;

    public ThreadReleaser(HandlerThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        thread.quitSafely();
    }
}
