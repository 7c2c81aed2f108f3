package observable;

import java.util.concurrent.Executor;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * A source of status values: listeners get each new value on their executor, and the current
 * value can be fetched as a future.
 */
public interface NetworkStatusSource {
    void registerListener(Executor executor, StatusListener listener);

    ListenableFuture getStatusFuture();

    void unregisterListener(StatusListener listener);
}
