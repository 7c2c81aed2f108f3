/*
 * Saved state for BaseCallReceiver.isCallerHigherPriorityThanContact. When resumed, invokeSuspend
 * stores the incoming value in result, sets the sign bit of resultLabel (Integer.MIN_VALUE), and
 * calls that method again with itself as the continuation.
 */
package app.call.base;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ReceiveCallInvokeContinuation extends ContinuationImpl {
    public int resultLabel;
    public final BaseCallReceiver environment;
    /**
     * The environment field is fixed at construction, while owner is a separate mutable slot.
     */
    public BaseCallReceiver owner;
    public Object result;
    public ReceiveCallInvokeContinuation(BaseCallReceiver receiver, Continuation continuation) {
        super(continuation);
        this.environment = receiver;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.result = value;
        this.resultLabel |= Integer.MIN_VALUE;
        return this.environment.isCallerHigherPriorityThanContact(this);
    }
}
