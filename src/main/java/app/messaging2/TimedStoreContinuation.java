/*
 * Resumption state for MessagingManager.closeConversation, keeping a context, a timestamp and a
 * second manager reference. invokeSuspend records the outcome and re-enters closeConversation with
 * this continuation.
 */
package app.messaging2;

import android.content.Context;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class TimedStoreContinuation extends ContinuationImpl {
    public Context context;
    public final MessagingManager manager;
    public long timestamp;
    public Object result;
    public int stateFlags;
    public MessagingManager store;

    public TimedStoreContinuation(MessagingManager messagingManager, Continuation completion) {
        super(completion);
        this.manager = messagingManager;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // A stateFlags of 2 becomes 0x80000002 after this line.
        this.stateFlags |= Integer.MIN_VALUE;
        return this.manager.closeConversation(null, 0, 0L, this);
    }
}
