/*
 * Saved state for BaseCallReceiver.computeAutoAnswerBehavior. On resumption it records the value,
 * sets the sign bit of resultLabel, and re-enters that method with a fixed false first argument
 * and itself as continuation.
 */
package app.call.base;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ReceiveCallLaunchContinuation extends ContinuationImpl {
    public int resultLabel;
    public Object result;
    public final BaseCallReceiver owner;
    public ReceiveCallLaunchContinuation(BaseCallReceiver owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }
    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.resultLabel |= Integer.MIN_VALUE;
        return this.owner.computeAutoAnswerBehavior(false, this);
    }
}
