package app.conversation;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Resume frame for searchMessages.
 */
public final class RemoveItemContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final /* synthetic */ ConversationDataProvider repository;

    public RemoveItemContinuation(ConversationDataProvider conversationDataProvider, Continuation continuation) {
        super(continuation);
        this.repository = conversationDataProvider;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit marks a resume, so the null, false and zero arguments are not used.
        this.label |= Integer.MIN_VALUE;
        return this.repository.searchMessages(null, null, null, null, false, 0, this);
    }
}
