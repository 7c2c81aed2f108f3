/*
 * Keeps the state of MessagingRepository.scheduleWithDelay across suspensions, including start and
 * delay. invokeSuspend stores the resumed value and re-enters the method with this object.
 */
package app.messaging2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class TimedContinuation extends ContinuationImpl {

    public int resumeLabel;
    public Object result;
    public MessagingRepository store;
    public long start;
    public long delay;
    public final MessagingRepository owner;
    public TimedContinuation(final MessagingRepository owner, final Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(final Object value) {
        result = value;
        // the sign bit marks a resumed call
        resumeLabel |= Integer.MIN_VALUE;
        // The null and zero arguments carry nothing; start and delay come from the fields.
        return owner.scheduleWithDelay(null, 0L, 0L, this);
    }
}
