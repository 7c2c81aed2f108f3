/*
 * Holds the context and conversation for the static MessagingManager.sendMessage while it is
 * suspended. invokeSuspend records the outcome and calls sendMessage again, passing the manager
 * explicitly as its first argument.
 */
package app.messaging2;

import android.content.Context;
import kotlin.coroutines.Continuation;
import app.data.entity.MessageEntity;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ConversationSaveContinuation extends ContinuationImpl {
    public Context context;
    public MessageEntity conversation;
    public final MessagingManager manager;
    public Object result;
    public int stateFlags;

    public ConversationSaveContinuation(MessagingManager messagingManager, Continuation completion) {
        super(completion);
        this.manager = messagingManager;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit is added to whatever bits stateFlags already has.
        this.stateFlags |= Integer.MIN_VALUE;
        return MessagingManager.sendMessage(this.manager, null, null, this);
    }
}
