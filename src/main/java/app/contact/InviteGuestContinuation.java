/*
 * Keeps the API instance and a list of a suspended inviteGuest call on InternalContactApi. When
 * the coroutine resumes, it re-enters that call on the stored instance.
 */
package app.contact;

import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuation state of InternalContactApi.inviteGuest.
 */
public final class InviteGuestContinuation extends ContinuationImpl {
    public final InternalContactApi this$0;
    public InternalContactApi L$0;
    public List L$1;
    public int label;
    public Object result;

    public InviteGuestContinuation(InternalContactApi internalContactApi, Continuation continuation) {
        super(continuation);
        this.this$0 = internalContactApi;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit lets inviteGuest tell its own resumed state apart from a caller's
        // continuation.
        this.label |= Integer.MIN_VALUE;

        // All eight real arguments are null or 0, so the resumed call must use the saved list and
        // fields.
        return this.this$0.inviteGuest(null, null, null, null, null, null, null, 0, this);
    }
}
