/*
 * Continuation for the static checkNetwork.launchCall. On resumption it records the result, sets
 * the sign bit of label and re-enters launchCall with ownerRef as the first argument.
 */
package app.call4;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SendContinuation extends ContinuationImpl {
    public int label;
    /**
     * owner is separate from ownerRef and is not assigned here.
     */
    public checkNetwork owner;
    public Object result;
    public final checkNetwork ownerRef;

    public SendContinuation(checkNetwork ownerRef, Continuation continuation) {
        super(continuation);
        this.ownerRef = ownerRef;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= 0x80000000;
        return checkNetwork.launchCall(ownerRef, this);
    }
}
