/*
 * Keeps the state of MessagingRepository.loadEntry across suspensions. invokeSuspend records the
 * resumed value and calls loadEntry again with this object.
 */
package app.messaging2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StoreSuspendContinuation extends ContinuationImpl {

    public int resumeLabel;
    public long id;
    public Object result;
    public MessagingRepository store;
    public String key;

    public final MessagingRepository owner;

    public StoreSuspendContinuation(final MessagingRepository owner, final Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(final Object value) {
        result = value;
        // the sign bit marks a resumed call
        resumeLabel |= Integer.MIN_VALUE;
        // The id and key are read from the saved fields rather than the 0L and null passed here.
        return owner.loadEntry(0L, null, this);
    }
}
