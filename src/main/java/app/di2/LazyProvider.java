/*
 * Wraps a provider so that its value is computed on the first get and then cached. The wrapped
 * provider is released once the value exists.
 */
package app.di2;

public final class LazyProvider implements inject.Provider {

    public static final Object UNINITIALIZED = new Object();
    public volatile inject.Provider provider;
    public volatile Object value = UNINITIALIZED;

    public LazyProvider(inject.Provider p) {
        this.provider = p;
    }

    @Override
    public final Object get() {
        Object obj = this.value;
        // A private sentinel marks the empty state, so a null result is cached too. If
        // provider.get throws, value stays unset and the next call tries again.
        if (obj == UNINITIALIZED) {
            synchronized (this) {
                obj = this.value;
                if (obj == UNINITIALIZED) {
                    obj = this.provider.get();
                    this.value = obj;
                    this.provider = null;
                }
            }
        }
        return obj;
    }
}
