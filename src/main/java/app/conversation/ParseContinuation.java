/*
 * Resumes a suspended ConversationDataProvider.getGroups call: it stores the delivered result,
 * flags label and calls that method again with this object as continuation.
 */
package app.conversation;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ParseContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final /* synthetic */ ConversationDataProvider repository;

    public ParseContinuation(ConversationDataProvider conversationDataProvider, Continuation continuation) {
        super(continuation);
        this.repository = conversationDataProvider;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit flags a resume while the low bits keep the state number.
        this.label |= Integer.MIN_VALUE;
        return this.repository.getGroups(null, 0, null, null, this);
    }
}
