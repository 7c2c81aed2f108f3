/*
 * Keeps the context of a suspended getGroupDetailsByGroupId call on InternalContactApi. When the
 * coroutine resumes, it re-enters that call on the stored instance.
 */
package app.contact;

import android.content.Context;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuation state of InternalContactApi.getGroupDetailsByGroupId.
 */
public final class GroupDetailsByIdContinuation extends ContinuationImpl {
    public final InternalContactApi this$0;
    public Context L$0;
    public int label;
    public Object result;

    public GroupDetailsByIdContinuation(InternalContactApi internalContactApi, Continuation continuation) {
        super(continuation);
        this.this$0 = internalContactApi;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks this object as a resuming continuation, not one freshly supplied by a
        // caller.
        this.label |= Integer.MIN_VALUE;

        // The id is passed as 0L, so the resumed call must not depend on this argument.
        return this.this$0.getGroupDetailsByGroupId(0L, null, this);
    }
}
