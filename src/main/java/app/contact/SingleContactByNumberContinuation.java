/*
 * Keeps one saved reference of a suspended getSingleContactByNumber call on InternalContactApi.
 * When the coroutine resumes, it re-enters that call on the stored instance.
 */
package app.contact;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuation state of InternalContactApi.getSingleContactByNumber.
 */
public final class SingleContactByNumberContinuation extends ContinuationImpl {
    public final InternalContactApi this$0;

    public Object L$0;
    /** Suspension state. */
    public int label;
    public Object result;

    public SingleContactByNumberContinuation(InternalContactApi internalContactApi, Continuation continuation) {
        super(continuation);
        this.this$0 = internalContactApi;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit makes getSingleContactByNumber reuse this object and its saved
        // reference.
        this.label |= Integer.MIN_VALUE;

        // The number and the other argument are null; the resumed call works from L$0 and its own
        // saved state.
        return this.this$0.getSingleContactByNumber(null, null, this);
    }
}
