/*
 * Holds the suspended state of MessagingRepository2.createLocalConversation. It has string fields
 * for address, description, extra, name, title and type, plus a context and a second repository
 * reference. invokeSuspend re-enters that method when the coroutine resumes.
 */
package app.messaging2;

import android.content.Context;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ConversationCreateContinuation extends ContinuationImpl {
    public String address;
    public Context context;
    public String description;
    public String extra;
    public String name;
    public MessagingRepository2 sender;
    public final MessagingRepository2 repository;
    public String title;
    public String type;
    public Object result;
    public int stateFlags;

    public ConversationCreateContinuation(MessagingRepository2 messagingRepository2, Continuation completion) {
        super(completion);
        this.repository = messagingRepository2;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // The outcome is saved on this object first, so it is in place before
        // createLocalConversation runs again.
        this.result = result;
        this.stateFlags |= Integer.MIN_VALUE;
        return this.repository.createLocalConversation(null, null, null, null, null, null, this);
    }
}
