/*
 * Keeps two objects and a ServiceOrderNotifier for CollectionUtils.notifyHolder while it is
 * suspended.
 */
package app.scheduling.work;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class HolderContinuation extends ContinuationImpl {
    public int label;
    public Object L$0;
    public Object result;
    public ServiceOrderNotifier holder;
    public Object L$1;

    public HolderContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Flags the label and re-enters notifyHolder with null arguments and this continuation.
        this.label |= Integer.MIN_VALUE;
        return util.CollectionUtils.notifyHolder(null, null, null, null, this);
    }
}
