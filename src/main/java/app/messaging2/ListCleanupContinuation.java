/*
 * Holds the state of MessagingManager.removeAdministrators while it is suspended: a context, a
 * count, an item list, a timestamp and a second manager reference. invokeSuspend saves the outcome
 * and re-enters that method with this continuation.
 */
package app.messaging2;

import android.content.Context;
import kotlin.coroutines.Continuation;
import java.util.List;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ListCleanupContinuation extends ContinuationImpl {
    public Context context;
    public int count;
    public List items;
    public MessagingManager store;
    public final MessagingManager manager;
    public long timestamp;
    public Object result;
    public int stateFlags;

    public ListCleanupContinuation(MessagingManager messagingManager, Continuation completion) {
        super(completion);
        this.manager = messagingManager;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Only the sign bit is added, and the other bits keep their values.
        this.stateFlags |= Integer.MIN_VALUE;
        return this.manager.removeAdministrators(null, 0, null, 0L, this);
    }
}
