/*
 * Resumes a suspended searchLocalContacts call on InternalContactApi. It saves no locals, only the
 * label and the resume value.
 */
package app.contact;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuation state of InternalContactApi.searchLocalContacts.
 */
public final class SearchLocalContactsContinuation extends ContinuationImpl {
    public final InternalContactApi this$0;

    /** Suspension state. */
    public int label;
    public Object result;

    public SearchLocalContactsContinuation(InternalContactApi internalContactApi, Continuation continuation) {
        super(continuation);
        this.this$0 = internalContactApi;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Marks this object as resuming rather than freshly supplied by a caller.
        this.label |= Integer.MIN_VALUE;

        // The continuation is the third argument here, not the last, so this order must match
        // searchLocalContacts' parameter list.
        return this.this$0.searchLocalContacts(0, null, this, null, null, null, null);
    }
}
