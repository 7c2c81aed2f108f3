/*
 * Acts as the resume point for a suspended emit on the held collector. invokeSuspend stores the
 * resume value in x, sets the sign bit of label while keeping its low bits, and calls
 * flow.emit(null, this) again.
 */
package app.contacts5;

import Fn.L_2;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Continuation state for the emit call of the wrapped collector
public final class FlowEmitContinuation extends ContinuationImpl {
    public final L_2 flow;
    public Object x;
    public int label;

    public FlowEmitContinuation(L_2 collector, Continuation continuation) {
        super(continuation);
        this.flow = collector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.x = obj;
        this.label |= Integer.MIN_VALUE;
        return this.flow.emit(null, this);
    }
}
