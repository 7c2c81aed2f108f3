/*
 * Keeps the state of MessagingRepository.updateStatus across suspensions. invokeSuspend records
 * the resumed value in result and calls updateStatus again with this object.
 */
package app.messaging2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FlagSendContinuation extends ContinuationImpl {

    public Object result;
    public int resumeLabel;

    public String key;
    public boolean enabled;
    public String text;
    public MessagingRepository store;
    public int count;

    public final MessagingRepository owner;

    public FlagSendContinuation(final MessagingRepository owner, final Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(final Object value) {
        result = value;
        // the sign bit marks a resumed call
        resumeLabel |= Integer.MIN_VALUE;
        // The null, 0 and false arguments carry nothing; the saved key, enabled flag and text do.
        return owner.updateStatus(null, 0, null, false, this);
    }
}
