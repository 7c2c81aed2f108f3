/*
 * Minimal resumption state for MessagingManager.isNoGroupMember, keeping only the outcome.
 * invokeSuspend sets the sign bit of stateFlags before calling isNoGroupMember again with this
 * continuation and returning what it yields.
 */
package app.messaging2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SimpleBridgeContinuation extends ContinuationImpl {
    public final MessagingManager manager;
    public Object result;
    public int stateFlags;

    public SimpleBridgeContinuation(MessagingManager messagingManager, Continuation completion) {
        super(completion);
        this.manager = messagingManager;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.stateFlags |= Integer.MIN_VALUE;
        return this.manager.isNoGroupMember(null, null, this);
    }
}
