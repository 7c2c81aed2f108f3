/*
 * Computes a value lazily and caches it behind a SoftReference, so the garbage collector may drop
 * it and the next invoke computes it again.
 */
package app.runtime;

import java.lang.ref.SoftReference;
import kotlin.jvm.functions.Function0;

public final class LazySoftValue extends ClipboardHelper implements Function0 {
    public volatile SoftReference softCache = null;
    public final Function0 initializer;

    public LazySoftValue(Object initialValue, Function0 initializer) {
        if (initializer == null) {
            throw new IllegalArgumentException("Argument for @NotNull parameter 'initializer' of kotlin/reflect/jvm/internal/ReflectProperties$LazySoftVal.<init> must not be null");
        } else {
            this.initializer = initializer;
            // A non-null initial value fills the cache up front, so the first invoke skips the
            // initializer.
            if (initialValue != null) {
                this.softCache = new SoftReference(initialValue);
            }

        }
    }

    @Override
    public final Object invoke() {
        SoftReference cache = this.softCache;
        // NULL_VALUE marks a cached null result.
        Object nullValue = ClipboardHelper.NULL_VALUE;
        Object value;
        if (cache != null) {
            value = cache.get();
            if (value != null) {
                return value == nullValue ? null : value;
            }
        }

        // Reached when there is no cache or the reference was cleared; with no locking, concurrent
        // callers may each run the initializer.
        value = this.initializer.invoke();
        this.softCache = new SoftReference(value != null ? value : nullValue);
        return value;
    }
}
