package app.messaging.tasks;

import app.config.ConversationFavoriteTask;

import bm.d_2;
import dm.c_2;

/**
 * State frame for setAltFlag, holding the task and flag across a suspension.
 */
public final class AltFlagContinuation extends c_2 {
    public ConversationFavoriteTask savedTask;
    public boolean flag;
    public int label;
    public Object result;
    public final ConversationFavoriteTask task;

    public AltFlagContinuation(ConversationFavoriteTask conversationFavoriteTask,
                               d_2 continuation) {
        super(continuation);
        this.task = conversationFavoriteTask;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // flags the call as a resume through this continuation
        this.label |= Integer.MIN_VALUE;
        return this.task.setAltFlag(null, null, false, this);
    }
}
