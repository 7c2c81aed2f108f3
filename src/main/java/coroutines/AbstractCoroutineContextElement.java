/*
 * Base for a context that is a single element, identified by a key fixed at construction. fold
 * calls the function once with the initial value and this element. plus, get and minusKey hand
 * this element to the CoroutineContextKt helpers.
 */
package coroutines;

import contexts.CoroutineContextKt;

import kotlin.jvm.functions.Function2;

public abstract class AbstractCoroutineContextElement implements CoroutineContextElement {
    public final CoroutineContextKey key;

    public AbstractCoroutineContextElement(CoroutineContextKey coroutineContextKey) {
        this.key = coroutineContextKey;
    }

    @Override
    public final CoroutineContext plus(CoroutineContext coroutineContext) {
        return CoroutineContextKt.plusImpl(this, coroutineContext);
    }

    @Override
    public final Object fold(Object obj, Function2 function2) {
        return function2.invoke(obj, this);
    }

    /**
     * get and minusKey are not final, so subclasses may override them; plus, fold and getKey are
     * final.
     */
    @Override
    public CoroutineContextElement get(CoroutineContextKey key) {
        return CoroutineContextKt.getImpl(this, key);
    }

    @Override
    public CoroutineContext minusKey(CoroutineContextKey key) {
        return CoroutineContextKt.minusKeyImpl(this, key);
    }

    @Override
    public final CoroutineContextKey getKey() {
        return this.key;
    }
}
