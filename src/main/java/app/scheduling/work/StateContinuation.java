/*
 * Keeps an object and a ServiceOrderModelSaver for CollectionUtils.saveState while it is
 * suspended.
 */
package app.scheduling.work;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StateContinuation extends ContinuationImpl {
    public Object L$0;
    public int label;
    public ServiceOrderModelSaver model;
    public Object result;

    public StateContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Flags the label and re-enters saveState with null arguments and this continuation.
        this.label |= Integer.MIN_VALUE;
        return util.CollectionUtils.saveState(null, null, null, this);
    }
}
