/*
 * Resumes a suspended setAltFlag call on ConversationFavoriteTask by calling it again with this
 * object as the continuation.
 */
package app.messaging.tasks;

import app.config.ConversationFavoriteTask;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class AltFlagContinuation extends ContinuationImpl {
    public ConversationFavoriteTask savedTask;
    public boolean flag;
    public int label;
    public Object result;
    public final ConversationFavoriteTask task;

    public AltFlagContinuation(ConversationFavoriteTask conversationFavoriteTask,
                               Continuation continuation) {
        super(continuation);
        this.task = conversationFavoriteTask;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // flags the call as a resume through this continuation
        this.label |= Integer.MIN_VALUE;
        // Passes both object arguments as null and the boolean as false. Whatever setAltFlag
        // returns, including the suspension marker, goes straight back to the resumer.
        return this.task.setAltFlag(null, null, false, this);
    }
}
