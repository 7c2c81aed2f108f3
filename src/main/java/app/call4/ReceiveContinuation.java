/*
 * Holds the suspension state of checkNetwork.triggerCall. On resumption it stores the result, sets
 * the sign bit of label and re-enters triggerCall through ownerRef.
 */
package app.call4;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuação de triggerCall.
 */
public final class ReceiveContinuation extends ContinuationImpl {
    public int label;
    public final checkNetwork ownerRef;
    public Object result;
    /**
     * This class does not set owner or state; they are extra slots kept next to label and result.
     */
    public checkNetwork owner;
    public Object state;

    public ReceiveContinuation(checkNetwork ownerRef, Continuation continuation) {
        super(continuation);
        this.ownerRef = ownerRef;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= 0x80000000;
        return ownerRef.triggerCall(this);
    }
}
