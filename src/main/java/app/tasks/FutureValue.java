package app.tasks;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * A future that is already done: state 0 holds its value, state 1 marks it failed, so get throws
 * ExecutionException (with the value as cause when it is a Throwable). Listeners run at once on
 * their executor.
 */
@SuppressWarnings("rawtypes")
public class FutureValue implements ListenableFuture {

    public static final FutureValue EMPTY = new FutureValue(null, 0);

    public final Object value;

    public final int state;

    public FutureValue(Object value, int state) {
        this.value = value;
        this.state = state;
    }

    @Override
    public void addListener(Runnable listener, Executor executor) {
        executor.execute(listener);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        return true;
    }

    @Override
    public Object get() throws ExecutionException {
        if (state == 1) {
            throw new ExecutionException(value instanceof Throwable ? (Throwable) value : null);
        }
        return value;
    }

    @Override
    public Object get(long timeout, TimeUnit unit) throws ExecutionException {
        return get();
    }
}
