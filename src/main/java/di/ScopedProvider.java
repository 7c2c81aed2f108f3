/*
 * Wraps a Provider so that its get() result is produced once and then reused, using double-checked
 * locking over two volatile fields.
 */
package di;

import javax.inject.Provider;

public final class ScopedProvider implements Provider {
    public static final Object UNINITIALIZED = new Object();
    public volatile Object instance;
    public volatile Provider provider;

    public static Provider of(Provider delegate) {
        // An already scoped delegate is returned as is, so two caches are never stacked.
        if (delegate instanceof ScopedProvider) {
            return delegate;
        }
        ScopedProvider scoped = new ScopedProvider();
        scoped.instance = UNINITIALIZED;
        scoped.provider = delegate;
        return scoped;
    }

    @Override
    public final Object get() {
        Object result = instance;
        if (result == UNINITIALIZED) {
            synchronized (this) {
                result = instance;
                if (result == UNINITIALIZED) {
                    result = provider.get();
                    // The delegate may re-enter get() on this same object through a circular
                    // dependency; if that inner call stored a different value, the mismatch is
                    // reported instead of being overwritten.
                    Object inst = instance;
                    if (inst != UNINITIALIZED && inst != result) {
                        throw new IllegalStateException("Scoped provider was invoked recursively returning different results: " + inst + " & " + result + ". This is likely due to a circular dependency.");
                    }
                    instance = result;

                    // Once the value is cached the delegate is never called again, so it is
                    // dropped for garbage collection.
                    provider = null;
                }
            }
        }
        return result;
    }
}
