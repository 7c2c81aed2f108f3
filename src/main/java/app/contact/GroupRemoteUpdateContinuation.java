/*
 * Saves the API instance, context, a boolean and a long of a suspended getGroupRemoteUpdate call
 * on InternalContactApi. When the coroutine resumes, it re-enters that call.
 */
package app.contact;

import android.content.Context;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuation state of InternalContactApi.getGroupRemoteUpdate.
 */
public final class GroupRemoteUpdateContinuation extends ContinuationImpl {
    public final InternalContactApi this$0;

    public InternalContactApi L$0;
    /** Context. */
    public Context L$1;
    public boolean Z$0;
    public long J$0;
    /** Suspension state. */
    public int label;
    public Object result;

    public GroupRemoteUpdateContinuation(InternalContactApi internalContactApi, Continuation continuation) {
        super(continuation);
        this.this$0 = internalContactApi;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Marks this object as resuming, so getGroupRemoteUpdate takes its state from here instead
        // of creating a new continuation.
        this.label |= Integer.MIN_VALUE;

        // The arguments null, 0L and false do not carry the original values; those remain in L$1,
        // J$0 and Z$0.
        return this.this$0.getGroupRemoteUpdate(null, 0L, false, this);
    }
}
