/*
 * Keeps the suspended state of MessagingRepository2.insertConversation. It holds body, subject and
 * id strings, a context, forced and notify flags, a status, a timestamp and a second repository
 * reference. invokeSuspend stores the outcome and calls insertConversation again with this
 * continuation.
 */
package app.messaging2;

import android.content.Context;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class MessageUpdateContinuation extends ContinuationImpl {
    public String body;
    public String conversationId;
    public Context context;
    public boolean isForced;
    public String messageId;
    public boolean notify;
    public int status;
    public MessagingRepository2 sender;
    public String subject;
    public final MessagingRepository2 repository;
    public long timestamp;
    public Object result;
    public int stateFlags;

    public MessageUpdateContinuation(MessagingRepository2 messagingRepository2, Continuation continuation) {
        super(continuation);
        this.repository = messagingRepository2;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // A stateFlags of 4, for instance, becomes 0x80000004 here.
        this.stateFlags |= Integer.MIN_VALUE;
        return this.repository.insertConversation(null, null, null, 0, null, false, false, this);
    }
}
