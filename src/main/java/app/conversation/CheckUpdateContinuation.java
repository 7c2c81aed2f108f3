/*
 * Resumes a suspended ConversationDataProvider.searchConversations call by storing the result,
 * flagging label and calling that method again with this object as its continuation.
 */
package app.conversation;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CheckUpdateContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final /* synthetic */ ConversationDataProvider repository;

    public CheckUpdateContinuation(ConversationDataProvider conversationDataProvider, Continuation continuation) {
        super(continuation);
        this.repository = conversationDataProvider;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // OR-ing in the sign bit keeps the stored state number and flags the re-entry below as a
        // resume, not a new search.
        this.label |= Integer.MIN_VALUE;
        return this.repository.searchConversations(null, null, false, false, 0, this);
    }
}
