/*
 * Resumption state for MessagingManager.removeMessageBeforeDate, with a context field kept across
 * the suspension. invokeSuspend saves the outcome passed by resumeWith, sets the sign bit of
 * stateFlags and calls that method again with this continuation.
 */
package app.messaging2;

import android.content.Context;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ContextStepContinuation extends ContinuationImpl {
    public Context context;
    public final MessagingManager manager;
    public Object result;
    public int stateFlags;

    public ContextStepContinuation(MessagingManager messagingManager, Continuation completion) {
        super(completion);
        this.manager = messagingManager;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.stateFlags |= Integer.MIN_VALUE;
        return this.manager.removeMessageBeforeDate(0L, null, this);
    }
}
