/*
 * Keeps the state of MessagingManager.leaveGroupConversation across suspensions, including the
 * conversation, context and id. invokeSuspend saves the resumed value in result and calls the
 * method again with this object.
 */
package app.messaging2;

import android.content.Context;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation;

public final class ConversationContinuation extends ContinuationImpl {

    public Object result;
    public int resumeLabel;

    public STWConversation conversation;
    public Context context;
    public long id;
    public MessagingManager manager;

    public final MessagingManager owner;
    public int count;

    public ConversationContinuation(final MessagingManager owner, final Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(final Object value) {
        result = value;
        // the sign bit marks a resumed call
        resumeLabel |= Integer.MIN_VALUE;
        // Null and zero arguments are passed, so the method must read its state from these fields.
        return owner.leaveGroupConversation(null, 0, 0L, this);
    }
}
