/*
 * CoroutineScope that wraps a given CoroutineContext. getCoroutineContext returns it unchanged,
 * and toString shows it.
 */
package app.coroutines3;

import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.CoroutineContext;

public final class ContextCoroutineScope implements CoroutineScope {

    public final CoroutineContext context;

    public ContextCoroutineScope(CoroutineContext coroutineContext) {
        this.context = coroutineContext;
    }

    @Override
    public final CoroutineContext getCoroutineContext() {
        return context;
    }

    @Override
    public final String toString() {
        return "CoroutineScope(coroutineContext=" + context + ")";
    }
}
