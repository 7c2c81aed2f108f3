/*
 * Resumption state for the static MessagingRepository2.prepareAndInsertMessage. It holds no
 * repository reference, and invokeSuspend sets the sign bit of label, not stateFlags, before
 * re-entering that method.
 */
package app.messaging2;

import kotlin.coroutines.Continuation;
import app.data.entity.MessageEntity;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ConversationLoadContinuation extends ContinuationImpl {
    public MessageEntity conversation;
    public int label;
    public Object result;

    public ConversationLoadContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return MessagingRepository2.prepareAndInsertMessage(null, null, null, false, this);
    }
}
