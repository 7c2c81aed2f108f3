/*
 * Keeps two references, three strings and two longs of a suspended resolveSubscriber call on
 * InternalContactApi. When the coroutine resumes, it re-enters that call on the stored instance.
 */
package app.contact;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuation state of InternalContactApi.resolveSubscriber.
 */
public final class ResolveSubscriberContinuation extends ContinuationImpl {
    public final InternalContactApi this$0;

    public Object L$0;
    public Object L$1;
    public String L$2;
    public String L$3;
    public String L$4;

    public long J$0;

    public long J$1;
    /** Suspension state. */
    public int label;
    public Object result;

    public ResolveSubscriberContinuation(InternalContactApi internalContactApi, Continuation continuation) {
        super(continuation);
        this.this$0 = internalContactApi;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit lets resolveSubscriber recognise this object as its own resumed state.
        this.label |= Integer.MIN_VALUE;

        // Both arguments are null, so the resumed call must take its inputs from the saved fields.
        return this.this$0.resolveSubscriber(null, null, this);
    }
}
