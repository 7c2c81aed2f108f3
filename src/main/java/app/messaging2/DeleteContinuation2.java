/*
 * Minimal resumption state for MessagingRepository2.synchronizeWithOtherDevices, storing no locals
 * beyond the outcome. invokeSuspend sets the sign bit of stateFlags, calls that method again with
 * this continuation and returns whatever it yields.
 */
package app.messaging2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DeleteContinuation2 extends ContinuationImpl {
    public final MessagingRepository2 repository;
    public Object result;
    public int stateFlags;

    public DeleteContinuation2(MessagingRepository2 messagingRepository2, Continuation completion) {
        super(completion);
        this.repository = messagingRepository2;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.stateFlags |= Integer.MIN_VALUE;
        return this.repository.synchronizeWithOtherDevices(null, null, this);
    }
}
