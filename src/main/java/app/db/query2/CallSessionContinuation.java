/*
 * Carries the paused state of CursorColumns.queryVoipSessions; resuming stores the incoming
 * result, sets label's sign bit, and calls that function again with this object as its
 * continuation.
 */
package app.db.query2;

import app.data.entity.VoipSessionEntity;
import dbutil.CursorColumns;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CallSessionContinuation extends ContinuationImpl {
    public long offset;

    public Object result;

    public int label;

    public FlowHolder database;

    public VoipSessionEntity query;

    public CallSessionContinuation(Continuation continuation) {
        super(continuation);
    }


    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The |= sets only the top bit and keeps label's lower bits as they were.
        this.label |= Integer.MIN_VALUE;
        return CursorColumns.queryVoipSessions(null, null, null, null,0, this);
    }
}
