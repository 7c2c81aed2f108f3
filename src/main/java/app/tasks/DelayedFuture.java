/*
 * A ScheduledFuture built on FutureValue whose delay is fixed at zero, so it reports itself as
 * already due under any TimeUnit.
 */
package app.tasks;

import java.util.concurrent.Delayed;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class DelayedFuture extends FutureValue implements ScheduledFuture {
    public DelayedFuture(Object value, int state) {
        super(value, state);
    }

    @Override // java.util.concurrent.Delayed, java.lang.Comparable
    public final int compareTo(Object obj) {
        // The cast throws ClassCastException for an argument that is not a Delayed; against
        // another Delayed with 5 ns left the result is -1.
        Delayed delayed = (Delayed) obj;
        // Orders by remaining delay; this future's delay is always 0.
        return Long.compare(0L, delayed.getDelay(TimeUnit.NANOSECONDS));
    }

    @Override // java.util.concurrent.Delayed
    public final long getDelay(TimeUnit timeUnit) {
        return 0L;
    }
}
