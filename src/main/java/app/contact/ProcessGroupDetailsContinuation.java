/*
 * Keeps three saved references and a long of a suspended processGroupDetails call on
 * InternalContactApi. When the coroutine resumes, it re-enters that call on the stored instance.
 */
package app.contact;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuation state of InternalContactApi.processGroupDetails.
 */
public final class ProcessGroupDetailsContinuation extends ContinuationImpl {
    public final InternalContactApi this$0;

    public Object L$0;
    public Object L$1;
    public Object L$2;
    public long J$0;
    /** Suspension state. */
    public int label;
    public Object result;

    public ProcessGroupDetailsContinuation(InternalContactApi internalContactApi, Continuation continuation) {
        super(continuation);
        this.this$0 = internalContactApi;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks this object as resuming, so processGroupDetails reuses the saved
        // fields.
        this.label |= Integer.MIN_VALUE;

        // The arguments null, 0L and null do not carry the original inputs; the resumed call must
        // read them from this object.
        return this.this$0.processGroupDetails(null, 0L, null, this);
    }
}
