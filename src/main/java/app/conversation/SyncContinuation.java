/*
 * Resumes a suspended ConversationDataProvider.getConversationBySingleContact call: it saves the
 * result, flags label and re-enters that method, passing this object as continuation.
 */
package app.conversation;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SyncContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final /* synthetic */ ConversationDataProvider repository;

    public SyncContinuation(ConversationDataProvider conversationDataProvider, Continuation continuation) {
        super(continuation);
        this.repository = conversationDataProvider;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // OR-ing in the sign bit flags a resume while leaving the stored state number unchanged.
        this.label |= Integer.MIN_VALUE;
        return this.repository.getConversationBySingleContact(null, null, this);
    }
}
