/*
 * Computes a value on the first invoke and keeps a strong reference to it, so once set it is not
 * computed again.
 */
package app.runtime;

import kotlin.jvm.functions.Function0;

public final class LazyValue extends ClipboardHelper {
    public volatile Object cached = null;
    public final Function0 initializer;

    public LazyValue(Function0 initializer) {
        this.initializer = initializer;
    }

    public final Object invoke() {
        Object cached = this.cached;
        // NULL_VALUE marks a cached null result.
        Object nullValue = ClipboardHelper.NULL_VALUE;
        if (cached != null) {
            return cached == nullValue ? null : cached;
        }

        // Without locking, two threads that both find no cache can both run the initializer.
        Object value = this.initializer.invoke();
        this.cached = value != null ? value : nullValue;
        return value;
    }
}
