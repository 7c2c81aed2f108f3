/*
 * Creates every thread with the same fixed name, SW-SecuredMemoryPreferences, and leaves daemon
 * status and priority at their defaults.
 */
package app.timer;

import java.util.concurrent.ThreadFactory;

public final class MemoryThreadFactory implements ThreadFactory {
    public final Thread newThread(Runnable runnable) {
        return new Thread(runnable, "SW-SecuredMemoryPreferences");
    }
}
