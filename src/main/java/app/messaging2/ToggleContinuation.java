/*
 * Suspended state of MessagingRepository.setEnabled, holding a key, an enabled flag and a second
 * repository reference. invokeSuspend saves the outcome and calls setEnabled again with this
 * continuation.
 */
package app.messaging2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ToggleContinuation extends ContinuationImpl {
    public boolean enabled;
    public String key;
    public MessagingRepository store;
    public final MessagingRepository repository;
    public Object result;
    public int stateFlags;

    public ToggleContinuation(MessagingRepository messagingRepository, Continuation continuation) {
        super(continuation);
        this.repository = messagingRepository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit keeps the remaining bits unchanged.
        this.stateFlags |= Integer.MIN_VALUE;
        return this.repository.setEnabled(null, false, this);
    }
}
