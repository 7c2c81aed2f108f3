/*
 * Resumption record for BaseTask.execute: on resume it stores the value it got, sets the sign bit
 * of state and calls execute again, passing itself.
 */
package app.messaging5;

import tasks.BaseTask;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class BaseTaskContinuation extends ContinuationImpl {
    public Object result;
    public int state;
    public final BaseTask owner;

    public BaseTaskContinuation(BaseTask baseTask, Continuation continuation) {
        super(continuation);
        this.owner = baseTask;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Flag the continuation as resumed.
        this.state |= Integer.MIN_VALUE;
        // Both real arguments are null here, so execute must read its data from this object.
        return this.owner.execute(null, null, this);
    }
}
