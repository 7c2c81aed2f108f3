/*
 * Keeps a function and two two-argument functions of CollectionUtils.fetchState across a
 * suspension, together with its result and label.
 */
package app.scheduling.work;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class FetchStateContinuation extends ContinuationImpl {
    public Function0 L$0;
    public Function2 L$1;
    public Function2 L$2;
    public Object result;
    public int label;

    public FetchStateContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Flags the label and calls fetchState again with null arguments, passing this object in
        // place of a fresh continuation.
        this.label |= Integer.MIN_VALUE;
        return util.CollectionUtils.fetchState(null, null, null, null, this);
    }
}
