/*
 * Keeps the state of MessagingManager.loadMoreMessages across suspensions. invokeSuspend records
 * the resumed value and re-enters that method with this object.
 */
package app.messaging2;

import android.content.Context;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class BooleanContinuation extends ContinuationImpl {

    public Object result;

    public Object value;
    public Context context;
    public MessagingManager manager;
    public boolean flag;
    public int index;
    /**
     * status, not a field named resumeLabel, carries the resume point here, and invokeSuspend
     * flags it.
     */
    public int status;
    public long timestamp;

    public final MessagingManager owner;
    public Integer count;
    public BooleanContinuation(final MessagingManager owner, final Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(final Object value) {
        result = value;
        // the sign bit marks a resumed call
        status |= Integer.MIN_VALUE;
        // The false and 0L arguments carry no state; the fields of this object do.
        return owner.loadMoreMessages(null, null, false, 0L, this);
    }
}
