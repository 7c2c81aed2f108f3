/*
 * Resumes a suspended receiveItems call on ConversationFavoriteTask by calling it again with this
 * object as the continuation. Besides label and result, it carries an items list with index and
 * count fields.
 */
package app.messaging.tasks;

import app.config.ConversationFavoriteTask;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import com.dormeren.smartms.lib.core.exception.EmptyProtocolException;
import com.dormeren.smartms.lib.core.network.sip.request.incoming.ReceiveTaskException;

import java.util.List;

public final class ReceiveItemsContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public int index;
    public int count;
    public ConversationFavoriteTask savedTask;
    public List items;
    public final ConversationFavoriteTask task;

    public ReceiveItemsContinuation(ConversationFavoriteTask conversationFavoriteTask,
                                    Continuation continuation) {
        super(continuation);
        this.task = conversationFavoriteTask;
    }

    /**
     * Any EmptyProtocolException or ReceiveTaskException thrown by receiveItems propagates from
     * here to whoever resumes this continuation.
     */
    @Override
    public final Object invokeSuspend(Object obj) throws EmptyProtocolException,
            ReceiveTaskException {
        this.result = obj;
        // flags the call as a resume through this continuation
        this.label |= Integer.MIN_VALUE;
        // Passes both leading arguments as null. The return value, possibly the suspension marker,
        // passes straight through.
        return this.task.receiveItems(null, null, this);
    }
}
