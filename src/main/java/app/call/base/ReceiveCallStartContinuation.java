/*
 * Saved state for BaseCallReceiver.processCall. It holds a Function1, an int of flags and the
 * owning receiver across suspension.
 */
package app.call.base;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.jvm.functions.Function1;

public final class ReceiveCallStartContinuation extends ContinuationImpl {
    public int resultLabel;
    public final BaseCallReceiver environment;
    public BaseCallReceiver owner;
    public Object result;
    public Function1 function;
    public int flags;
    public ReceiveCallStartContinuation(BaseCallReceiver receiver, Continuation continuation) {
        super(continuation);
        this.environment = receiver;
    }
    @Override
    public final Object invokeSuspend(Object value) {
        this.result = value;
        this.resultLabel |= Integer.MIN_VALUE;
        // Both processCall arguments are passed as null when it is re-entered, so processCall must
        // read them from the saved fields.
        return this.environment.processCall(null, null, this);
    }
}
