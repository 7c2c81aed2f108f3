/*
 * Keeps the state of MessagingManager.inviteParticipantToConversationAsynchronously across
 * suspensions. It holds the listener, context, attachment, request, message, subject, retry count,
 * conversation key and recipients. invokeSuspend stores the resumed value and re-enters that
 * method with this object.
 */
package app.messaging2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import java.util.List;

public final class SendMessageContinuation extends ContinuationImpl {

    public Object result;
    public int resumeLabel;

    public Object listener;
    public Object context;
    public Object attachment;
    public Object request;
    public Object message;
    public String subject;
    public int retryCount;
    public String conversationKey;

    public List recipients;
    public final MessagingManager owner;
    public SendMessageContinuation(final MessagingManager owner, final Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(final Object value) {
        result = value;
        // the sign bit marks a resumed call
        resumeLabel |= Integer.MIN_VALUE;
        // The null and zero arguments carry no state; the method's values come from the fields
        // above.
        return owner.inviteParticipantToConversationAsynchronously(null, null, 0, null, this);
    }
}
