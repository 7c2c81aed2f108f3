/*
 * Keeps the paused state of SchedulingApiImpl.searchServiceOrdersBy. On resume it stores the
 * result, sets the top bit of state and calls searchServiceOrdersBy again with null and itself as
 * the continuation.
 */
package app.scheduling;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SearchServiceOrdersContinuation extends ContinuationImpl {
    public int state;
    public Object result;
    public final SchedulingApiImpl this$0;

    public SearchServiceOrdersContinuation(SchedulingApiImpl schedulingApiImpl, Continuation continuation) {
        super(continuation);
        this.this$0 = schedulingApiImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        return this.this$0.searchServiceOrdersBy(null, this);
    }
}
