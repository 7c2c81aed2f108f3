/*
 * Holds a coroutine context and two parallel arrays of the given size, slots and handles, plus an
 * index that starts at zero.
 */
package app.coroutines3;

import kotlin.coroutines.CoroutineContext;

public final class SelectBuilder {
    public int index;
    public final CoroutineContext context;
    public final Object[] slots;
    public final BackgroundExecutor[] handles;

    public SelectBuilder(int size, CoroutineContext coroutineContext) {
        this.context = coroutineContext;
        slots = new Object[size];
        handles = new BackgroundExecutor[size];
    }
}
