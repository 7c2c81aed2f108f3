/*
 * Holds the suspended state of ChannelMenuBuilder.updateThreads. Its fields keep the working
 * lists, sets, callback and owner across suspension points. invokeSuspend records the resumed
 * value and sets the top bit of suspendFlags. It then calls updateThreads again with all other
 * arguments null and this object as the continuation, so that method must take its state from
 * these fields.
 */
package app.message.db;

import app.channel.ChannelMenuBuilder;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.Set;

public final class UpdateContinuation extends ContinuationImpl {
    public Object state;
    public int resumeIndex;
    public ArrayList candidateList;
    public Object input;
    public ArrayList batchList;
    public Object lastResult;
    public Function1 callback;
    public ArrayList resultList;
    public Set seenSet;
    public Set pendingSet;
    public AccountAvailabilityCallback owner;
    public int suspendFlags;

    public UpdateContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.lastResult = obj;
        this.suspendFlags |= Integer.MIN_VALUE;
        // Every argument except this continuation is null, so the state must come from the fields
        // above.
        return ChannelMenuBuilder.updateThreads(null, (AccountAvailabilityCallback) null, null, (ArrayList) null, (ArrayList) null, (ArrayList) null, (ArrayList) null, (ArrayList) null, (Function1) null, (Object) null, (Set) null, (Set) null, this);
    }
}
