package observable;

import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * One listener of a status source. dispatch(version) runs the listener on its executor with the
 * source's current value: a FailedValue goes to onError, any other value to onNewData when it
 * differs from the last one given. Once inactive, nothing more is delivered.
 */
public final class ListenerRegistration implements Runnable {

    private static final Object NONE = new Object();

    public final AtomicBoolean active = new AtomicBoolean(true);
    public final AtomicReference<?> state;
    public final Executor executor;
    public final StatusListener listener;
    private int lastVersion = -1;
    private boolean running;
    private Object lastValue = NONE;

    public ListenerRegistration(AtomicReference<?> state, Executor executor, StatusListener listener) {
        this.state = state;
        this.executor = executor;
        this.listener = listener;
    }

    public void dispatch(int version) {
        synchronized (this) {
            // An older or repeated version is dropped; a run already queued reads the newest value.
            if (!active.get() || version <= lastVersion) return;
            lastVersion = version;
            if (running) return;
            running = true;
        }
        try {
            executor.execute(this);
        } catch (RuntimeException e) {
            synchronized (this) {
                running = false;
            }
        }
    }

    @Override
    public void run() {
        int seen;
        synchronized (this) {
            seen = lastVersion;
        }
        try {
            if (!active.get()) return;
            Object value = state.get();
            if (value instanceof FailedValue) {
                listener.onError(((FailedValue) value).error);
            } else if (!Objects.equals(lastValue, value)) {
                lastValue = value;
                listener.onNewData(value);
            }
        } finally {
            boolean again;
            synchronized (this) {
                // A version that arrived during this run may not have been read yet.
                again = active.get() && lastVersion != seen;
                running = again;
            }
            if (again) {
                try {
                    executor.execute(this);
                } catch (RuntimeException e) {
                    synchronized (this) {
                        running = false;
                    }
                }
            }
        }
    }
}
