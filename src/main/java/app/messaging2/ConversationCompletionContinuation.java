/*
 * Suspended state of MessagingRepository2.deleteMessageWithCallback, holding the conversation, the
 * completion callback and two untyped slots. On resume, invokeSuspend stores the outcome and
 * re-enters that method.
 */
package app.messaging2;

import com.dormeren.smartms.lib.core.api_ktx.messages.callback.CompletionCallback;
import kotlin.coroutines.Continuation;
import app.data.entity.MessageEntity;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ConversationCompletionContinuation extends ContinuationImpl {
    public Object first;
    public MessageEntity conversation;
    public CompletionCallback completionCallback;
    public final MessagingRepository2 repository;
    public Object second;
    public Object result;
    public int stateFlags;

    public ConversationCompletionContinuation(MessagingRepository2 messagingRepository2, Continuation completion) {
        super(completion);
        this.repository = messagingRepository2;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Whatever deleteMessageWithCallback returns goes straight back to resumeWith, including
        // COROUTINE_SUSPENDED when the method pauses again.
        this.stateFlags |= Integer.MIN_VALUE;
        return this.repository.deleteMessageWithCallback(null, null, null, this);
    }
}
