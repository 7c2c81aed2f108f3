/*
 * Keeps the context, a SubscriberEntity and one other reference of a suspended
 * getSubscriberDetails call on InternalContactApi. When the coroutine resumes, it re-enters that
 * call on the stored instance.
 */
package app.contact;

import android.content.Context;

import app.data.entity.SubscriberEntity;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuation state of InternalContactApi.getSubscriberDetails.
 */
public final class SubscriberDetailsContinuation extends ContinuationImpl {
    public final InternalContactApi this$0;

    public Object L$0;
    /** Context. */
    public Context L$1;
    public SubscriberEntity L$2;
    /** Suspension state. */
    public int label;
    public Object result;

    public SubscriberDetailsContinuation(InternalContactApi internalContactApi, Continuation continuation) {
        super(continuation);
        this.this$0 = internalContactApi;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Marks this object as resuming, so getSubscriberDetails reuses the saved entity and
        // context.
        this.label |= Integer.MIN_VALUE;

        // All three real arguments are null; the resumed call must read its inputs from L$0 to
        // L$2.
        return this.this$0.getSubscriberDetails(null, null, null, this);
    }
}
