/*
 * Wraps one of two suspending queries as a one-argument function that takes only the coroutine
 * continuation, so the call can be started later with every other argument fixed at construction.
 */
package app.db.query2;

import app.data.entity.MessageEntity;
import app.data.entity.VoipSessionEntity;
import dbutil.CursorColumns;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

public final class SuspendQueryFunction implements Function1 {
    public final int kind;
    public final FlowHolder database;
    public final VoipSessionEntity query;
    public final MessageEntity params;
    public final Integer limit;
    public final long timestamp;

    public SuspendQueryFunction(FlowHolder database,VoipSessionEntity query,MessageEntity params,Integer limit,long timestamp, int i) {
        this.kind = i;
        this.database = database;
        this.query = query;
        this.params = params;
        this.limit = limit;
        this.timestamp = timestamp;
    }

    @Override
    public final Object invoke(Object obj) {
        // kind 0 runs queryMessages, and every other kind runs queryVoipSessions with the same
        // five arguments; the argument must be a Continuation, or the cast throws
        // ClassCastException.
        switch (kind) {
            case 0: {
                Continuation continuation = (Continuation) obj;
                FlowHolder database = this.database;
                return CursorColumns.queryMessages(database,query,params,limit,timestamp, continuation);
            }
        }
        Continuation continuation = (Continuation) obj;
        FlowHolder database = this.database;
        return CursorColumns.queryVoipSessions(database,query,params ,limit,timestamp, continuation);
    }
}
