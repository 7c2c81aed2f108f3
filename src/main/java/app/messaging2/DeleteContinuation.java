/*
 * Keeps the state of MessagingRepository.deleteEntry across suspensions. invokeSuspend records the
 * resumed value and re-enters deleteEntry with this object.
 */
package app.messaging2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DeleteContinuation extends ContinuationImpl {

    public int resumeLabel;
    public Object result;
    public MessagingRepository store;
    public String key;
    public long id;

    public final MessagingRepository owner;

    public DeleteContinuation(final MessagingRepository owner, final Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(final Object value) {
        result = value;
        // the sign bit marks a resumed call
        resumeLabel |= Integer.MIN_VALUE;
        // The id and key come from the fields, not from the 0L and null given here.
        return owner.deleteEntry(0L, null, this);
    }
}
