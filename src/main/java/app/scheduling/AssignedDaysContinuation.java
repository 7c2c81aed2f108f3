/*
 * Keeps the paused state of SchedulingApiImpl.getAssignedDays. On resume it stores the result,
 * sets the label's top bit and calls getAssignedDays again with 0L, 0L and itself as the
 * continuation.
 */
package app.scheduling;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class AssignedDaysContinuation extends ContinuationImpl {
    public int label;
    public SchedulingApiImpl L$0;
    public Object result;
    public final SchedulingApiImpl this$0;

    public AssignedDaysContinuation(SchedulingApiImpl schedulingApiImpl, Continuation continuation) {
        super(continuation);
        this.this$0 = schedulingApiImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.getAssignedDays(0L, 0L, this);
    }
}
