/*
 * Keeps the paused state of SchedulingApiImpl.getNotifications. On resume it stores the result,
 * sets the label's top bit and calls getNotifications again, passing itself as the only argument.
 */
package app.scheduling;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class NotificationsContinuation extends ContinuationImpl {
    public int label;
    public SchedulingApiImpl L$0;
    public Object result;
    public final SchedulingApiImpl this$0;

    public NotificationsContinuation(SchedulingApiImpl schedulingApiImpl, Continuation continuation) {
        super(continuation);
        this.this$0 = schedulingApiImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.getNotifications(this);
    }
}
