/*
 * Holds the suspension state of checkNetwork.getDisplayNameForCall. On resumption it saves the
 * result, flags label and re-enters that method with itself.
 */
package app.call4;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuação de getDisplayNameForCall.
 */
public final class LoadContinuation extends ContinuationImpl {
    public int label;
    public final checkNetwork owner;
    public Object result;

    public LoadContinuation(checkNetwork owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= 0x80000000;
        // The first argument is null on resumption, so the original argument is not sent again
        // here.
        return owner.getDisplayNameForCall(null, this);
    }
}
