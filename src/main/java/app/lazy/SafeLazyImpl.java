/*
 * Lazily computes a value with a Function0 initializer and caches it in a volatile field that all
 * threads share. getValue returns the cached value if present; otherwise it runs the initializer
 * and publishes the result with a compare-and-set through VALUE_UPDATER, so every caller ends up
 * with the first value stored. After a successful store the initializer is dropped.
 */
package app.lazy;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class SafeLazyImpl implements Lazy, Serializable {
    public static final AtomicReferenceFieldUpdater VALUE_UPDATER;
    // Name must stay "b": VALUE_UPDATER looks this field up by name.
    public volatile Object b = UninitializedValue.UNINITIALIZED;
    public volatile kotlin.jvm.functions.Function0 initializer;

    @Override
    public Object getValue() {
        Object result = this.b;
        Object uninitialized = UninitializedValue.UNINITIALIZED;
        if (result != uninitialized) {
            return result;
        }
        kotlin.jvm.functions.Function0 initializer = this.initializer;
        if (initializer != null) {
            // Several threads can reach this call at the same time, so the initializer may run
            // more than once, but only one result gets stored.
            Object newValue = initializer.invoke();
            do {
                if (VALUE_UPDATER.compareAndSet(this, uninitialized, newValue)) {
                    this.initializer = null;
                    return newValue;
                }
            } while (VALUE_UPDATER.get(this) == uninitialized);
        }
        // Also reached when the initializer was already null, because another thread finished
        // storing and cleared it.
        return this.b;
    }

    @Override
    public String toString() {
        // Checks the field directly, so toString never triggers initialization.
        return b != UninitializedValue.UNINITIALIZED ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }

    static {
        VALUE_UPDATER = AtomicReferenceFieldUpdater.newUpdater(SafeLazyImpl.class, Object.class, "b");
    }
}
