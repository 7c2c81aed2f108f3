/*
 * Saves the context, a long and another value of a suspended getGroupDetails call on
 * InternalContactApi. The resumed call continues from these saved values.
 */
package app.contact;

import android.content.Context;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuation state of InternalContactApi.getGroupDetails.
 */
public final class GroupDetailsContinuation extends ContinuationImpl {
    public final InternalContactApi this$0;

    public Object L$0;
    /** Context. */
    public Context L$1;
    public long J$0;
    /** Suspension state. */
    public int label;
    public Object result;

    public GroupDetailsContinuation(InternalContactApi internalContactApi, Continuation continuation) {
        super(continuation);
        this.this$0 = internalContactApi;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Tells getGroupDetails that this object is resuming, so it reuses the saved fields.
        this.label |= Integer.MIN_VALUE;

        // The long argument is 0L here; the value the call started with stays in J$0.
        return this.this$0.getGroupDetails(0L, null, this);
    }
}
