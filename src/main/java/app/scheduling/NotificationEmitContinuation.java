/*
 * Holds a second paused state for FlowEmitter.emit. When resumed, it records the result, sets the
 * top bit of state and calls emit again with null, passing itself as the continuation.
 */
package app.scheduling;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class NotificationEmitContinuation extends ContinuationImpl {
    public Object result;
    public int state;
    public final FlowEmitter this$0;

    public NotificationEmitContinuation(FlowEmitter flowEmitter, Continuation continuation) {
        super(continuation);
        this.this$0 = flowEmitter;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        return this.this$0.emit(null, this);
    }
}
