/*
 * Continuation for the static checkNetwork.isAnyGroupDenied. On resumption it saves the result,
 * sets the sign bit of label and calls isAnyGroupDenied again with owner and itself.
 */
package app.call4;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SyncContinuation extends ContinuationImpl {
    public int label;
    public final checkNetwork owner;
    public Object result;

    public SyncContinuation(checkNetwork owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= 0x80000000;
        return checkNetwork.isAnyGroupDenied(owner, this);
    }
}
