/*
 * Holds the saved label and result of a suspended checkNetwork.fetchCall. On resumption it stores
 * the outcome and calls fetchCall again with itself.
 */
package app.call4;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuação do método fetchCall.
 */
public final class FetchContinuation extends ContinuationImpl {
    public int label;
    public final checkNetwork owner;
    public Object result;

    public FetchContinuation(checkNetwork owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit of label, which is the Kotlin convention for marking a resumed call
        // rather than a fresh one.
        this.label |= 0x80000000;
        return owner.fetchCall(this);
    }
}
