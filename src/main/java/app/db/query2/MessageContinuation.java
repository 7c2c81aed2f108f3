/*
 * Carries the paused state of CursorColumns.queryMessages; on resume, invokeSuspend records the
 * incoming result, sets label's sign bit and calls queryMessages again with this object as its
 * continuation.
 */
package app.db.query2;

import dbutil.CursorColumns;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class MessageContinuation extends ContinuationImpl {
    public long sessionId;
    public long timestamp;

    public Object result;

    public int label;

    public Object key;
    public Integer count;

    public FlowHolder database;
    public Object params;
    public MessageContinuation(Continuation continuation) {
        super(continuation);
    }


    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return CursorColumns.queryMessages(null, null, null, null,0, this);
    }
}
