/*
 * Resumes a suspended ConversationDataProvider.getRecipientsInConversation call by storing the
 * result, flagging label and calling that method again with this object as continuation.
 */
package app.conversation;

import java.util.ArrayList;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LoadPagesContinuation extends ContinuationImpl {
    /**
     * items, index and source are neither set nor read in this class.
     */
    public ArrayList items;
    public int index;
    public int label;
    public final /* synthetic */ ConversationDataProvider repository;
    public Object result;
    public Object source;

    public LoadPagesContinuation(ConversationDataProvider conversationDataProvider, Continuation continuation) {
        super(continuation);
        this.repository = conversationDataProvider;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // OR-ing in the sign bit marks a resume and keeps the state number.
        this.label |= Integer.MIN_VALUE;
        return this.repository.getRecipientsInConversation(null, 0, this);
    }
}
