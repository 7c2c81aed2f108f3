/*
 * Keeps the state of MessagingManager.changeConversationName while it is suspended: a key string,
 * an index, a context, a timestamp and a second manager reference. invokeSuspend stores the
 * outcome and calls that method again with this continuation.
 */
package app.messaging2;

import android.content.Context;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StringLookupContinuation extends ContinuationImpl {
    public int index;
    public String key;
    public Context context;
    public MessagingManager store;
    public final MessagingManager manager;
    public long timestamp;
    public Object result;
    public int stateFlags;

    public StringLookupContinuation(MessagingManager messagingManager, Continuation completion) {
        super(completion);
        this.manager = messagingManager;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Only bit 31 is set, and the lower bits are kept.
        this.stateFlags |= Integer.MIN_VALUE;
        return this.manager.changeConversationName(null, 0, null, 0L, this);
    }
}
