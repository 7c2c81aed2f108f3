/*
 * Resumption state for MessagingRepository2.validateSendPermission, with no saved locals.
 * invokeSuspend keeps the outcome, sets the sign bit of stateFlags and calls
 * validateSendPermission again with this continuation, returning its result to resumeWith.
 */
package app.messaging2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SenderBridgeContinuation extends ContinuationImpl {
    public final MessagingRepository2 repository;
    public Object result;
    public int stateFlags;

    public SenderBridgeContinuation(MessagingRepository2 messagingRepository2, Continuation continuation) {
        super(continuation);
        this.repository = messagingRepository2;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.stateFlags |= Integer.MIN_VALUE;
        return this.repository.validateSendPermission(null, null, null, this);
    }
}
