/*
 * Resumes a suspended ConversationDataProvider.fetchConversations call: the delivered result is
 * stored, label is flagged, and the method is re-entered with this object as its continuation.
 */
package app.conversation;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ClearCacheContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final /* synthetic */ ConversationDataProvider repository;

    public ClearCacheContinuation(ConversationDataProvider conversationDataProvider, Continuation continuation) {
        super(continuation);
        this.repository = conversationDataProvider;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit marks a resume, while the lower bits still hold the state number set before
        // suspension.
        this.label |= Integer.MIN_VALUE;
        return this.repository.fetchConversations(null, null, null, null, false, this);
    }
}
