/*
 * Provider that forwards get to delegate. delegate must be assigned before the first call, or get
 * throws NullPointerException.
 */
package app.di2;

public final class ProviderHolder implements inject.Provider {
    public static final callbacks.Listener EMPTY_LISTENER = new callbacks.Listener();
    public static final com.google.firebase.messaging.LambdaGroup WORKER = new com.google.firebase.messaging.LambdaGroup(2);

    public volatile inject.Provider delegate;
    public callbacks.Listener listener;

    @Override
    public final Object get() {
        return this.delegate.get();
    }
}
